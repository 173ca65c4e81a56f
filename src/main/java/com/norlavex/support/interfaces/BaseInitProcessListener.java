package com.norlavex.support.interfaces;

/**
 * Told how EglsBase's start-up went: 0 when the SDK may go on, 2 when the game must exit.
 */
public interface BaseInitProcessListener {
    void onInitProcess(int processType);
}
