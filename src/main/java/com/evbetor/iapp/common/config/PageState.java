package com.evbetor.iapp.common.config;

/**
 * State of a paged list screen: loading, shown, nothing (more) to show, or failed.
 */
public enum PageState {
    LOADING,
    COMPLETE,
    EMPTY,
    ERROR
}
