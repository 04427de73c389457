package com.pritelor.core.model;

/**
 * Runs asyncOpen off the caller's thread; db() stays null until run completes.
 */
class Store$1 implements Runnable {
    final Store store;

    Store$1(Store store) {
        this.store = store;
    }

    public void run() {
        store.asyncOpen();
    }
}
