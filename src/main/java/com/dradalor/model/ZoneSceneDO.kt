/*
 * Holds a named zone scene by href, with an optional sort order.
 */
package com.dradalor.model

class ZoneSceneDO(href: String?, name: String?) : DradalorDomainObjectBase(name, href) {

    var sortOrder: Int? = null

}
