package com.evbetor.iapp.domain

/**
 * State a Resource reports: a value (SUCCESS), a failure with its message (ERROR), work under way
 * (LOADING), or the end of a stream of results (COMPLETE).
 */
enum class ResourceState {
    SUCCESS,
    ERROR,
    LOADING,
    COMPLETE
}
