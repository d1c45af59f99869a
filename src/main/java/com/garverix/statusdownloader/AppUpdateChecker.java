package com.garverix.statusdownloader;

/**
 * Handed to LoadFilesTask by MainActivity, which only stores it. It checks nothing: there is no
 * store or network here.
 */
public class AppUpdateChecker {
}
