// Stand-in for cn.jiguang.verifysdk (VerifyListener), which no registry serves; plain stand-in, not rebuilt:
// receives the one-tap sign-in result (code, content, operator).
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
