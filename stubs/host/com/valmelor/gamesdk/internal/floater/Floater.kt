/*
 * Stand-in for the SDK host's floating button contract; see README.md.
 */
package com.valmelor.gamesdk.internal.floater

interface Floater
