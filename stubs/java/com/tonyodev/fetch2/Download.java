// Stand-in for the Fetch download library, which no registry here serves: a small working replacement
// with only the members the app calls.
package com.tonyodev.fetch2;

public class Download {
    final Request request;
    volatile int progress;

    Download(Request request) {
        this.request = request;
    }

    public int getId() {
        return request.getId();
    }

    /** Percent saved, 0 to 100. */
    public int getProgress() {
        return progress;
    }

    public String getFile() {
        return request.file;
    }
}
