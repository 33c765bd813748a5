/*
 * Service contact reply: a nullable list of entries, each holding an email.
 */
package com.welvibex.tools.bean

data class ServiceBean(val data: List<Service>? = null) {
    data class Service(val email: String? = null)
}
