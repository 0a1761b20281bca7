// Stand-in for the Fetch download library, which no registry here serves: a small working replacement
// with only the members the app calls.
package com.tonyodev.fetch2;

/** Why a download failed: a malformed URL, a server answer other than 2xx, or I/O. */
public enum Error { BAD_URL, HTTP_ERROR, IO_ERROR }
