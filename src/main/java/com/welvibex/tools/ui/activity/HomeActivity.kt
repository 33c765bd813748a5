/*
 * Hosts four tab fragments in one container and switches between them with show/hide transactions,
 * saving the selected index across recreation. onCreate either finds the fragments the fragment
 * manager restored, by tags home0 to home3, or creates and adds them, then shows only the current
 * one. select() swaps the visible fragment and updates the tab highlight. Activity results are
 * forwarded to every added fragment.
 */
package com.welvibex.tools.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.welvibex.tools.R
import com.welvibex.tools.ui.activity.home.Home1Fragment
import com.welvibex.tools.ui.activity.home.Home2Fragment
import com.welvibex.tools.ui.activity.home.Home3Fragment
import com.welvibex.tools.ui.activity.home.Home4Fragment

/**
 * The launcher: four tabs whose fragments are added once and shown or hidden, so each keeps its state.
 */
class HomeActivity : AppCompatActivity() {
    private val tabIds = intArrayOf(R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4)
    private lateinit var fragments: List<Fragment>
    private var current = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // Restores the index saved in onSaveInstanceState; it is 0 on first launch.
        current = savedInstanceState?.getInt(KEY_TAB) ?: 0

        val makers = listOf<() -> Fragment>(
            { Home1Fragment.newInstance() },
            { Home2Fragment.newInstance() },
            { Home3Fragment.newInstance() },
            { Home4Fragment.newInstance() }
        )
        // A single transaction carries all the adds and the show/hide calls, so the fragments
        // appear together.
        val transaction = supportFragmentManager.beginTransaction()
        // After recreation the fragment manager has restored them already.
        fragments = makers.mapIndexed { i, make ->
            supportFragmentManager.findFragmentByTag(TAG_PREFIX + i)
                ?: make().also { transaction.add(R.id.homeContainer, it, TAG_PREFIX + i) }
        }
        // Applied after recreation as well, so the saved index decides which restored fragment is
        // visible.
        fragments.forEachIndexed { i, f -> if (i == current) transaction.show(f) else transaction.hide(f) }
        // The commit runs asynchronously, so the fragments' views are created after onCreate
        // returns.
        transaction.commit()

        // Tab i selects fragments[i], so tabIds and makers must stay in the same order.
        tabIds.forEachIndexed { i, id -> findViewById<View>(id).setOnClickListener { select(i) } }
        markTabs()
    }

    private fun select(index: Int) {
        // Tapping the tab that is already selected does nothing.
        if (index == current) return
        supportFragmentManager.beginTransaction()
            .hide(fragments[current])
            .show(fragments[index])
            .commit()
        current = index
        markTabs()
    }

    private fun markTabs() {
        // Only the tab at current is marked selected.
        tabIds.forEachIndexed { i, id -> findViewById<View>(id).isSelected = i == current }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_TAB, current)
    }

    // Home1Fragment (screen capture) and Home3Fragment (cashier) start activities through this activity.
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Sent to every added fragment, not only the one that started the request, so each
        // fragment must ignore request codes it does not own.
        fragments.filter { it.isAdded }.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    companion object {
        /**
         * The tags are home0 to home3, matching the list index, which is how onCreate finds
         * restored fragments.
         */
        private const val TAG_PREFIX = "home"
        private const val KEY_TAB = "tab"
    }
}
