/*
 * Schema for the two tables AccountDatabase creates. IF NOT EXISTS keeps a rerun from failing.
 */
package com.valmelor.gamesdk.plugin.base.data.database

const val SQL_CREATE_ACCOUNT_RECORD = """
    CREATE TABLE IF NOT EXISTS logged_user(
    _id INTEGER PRIMARY KEY,
    uid TEXT UNIQUE,
    username TEXT,
    pwd TEXT,
    avatar TEXT,
    app_name TEXT,
    logged_time INTEGER)
"""

/**
 * uid is UNIQUE, so this table holds at most one row per user id.
 */
const val SQL_CREATE_LOGIN_RECORD = """
    CREATE TABLE IF NOT EXISTS logged_records(
    _id INTEGER PRIMARY KEY,
    username TEXT,
    mobile TEXT,
    uid TEXT UNIQUE,
    session_id TEXT,
    app_id TEXT,
    logged_time INTEGER)
"""
