/*
 * Lazily builds one shared Retrofit client for this package's endpoints.
 */
package com.valmelor.gamesdk.plugin.base.internal

import com.valmelor.gamesdk.internal.http.createHttpService

internal val httpApi: HttpService by lazy { createHttpService(HttpService::class.java) }
