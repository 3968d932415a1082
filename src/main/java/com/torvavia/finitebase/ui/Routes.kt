/*
 * Holds the navigation route names; projectDetail fills the {id} placeholder of PROJECT_DETAIL, so
 * "abc" gives "project/abc".
 */
package com.torvavia.finitebase.ui

object Routes {
    const val LOGIN = "login"
    const val SIGNUP = "signup"
    const val FORGOT = "forgot"
    const val PROJECTS = "projects"
    const val BILLING = "billing"
    const val PROJECT_DETAIL = "project/{id}"
    fun projectDetail(id: String) = "project/$id"
}
