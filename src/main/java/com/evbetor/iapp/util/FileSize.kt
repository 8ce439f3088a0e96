package com.evbetor.iapp.util

import java.io.File

/**
 * Directory size is the recursive sum of its files' lengths.
 */
fun File.getFileSize(): Long {
    if (isDirectory) {
        return listFiles().map { it.getFileSize() }.sum()
    }
    return length()
}

/**
 * The same size for callers that pass the file as an argument.
 */
@JvmName("fileSizeOf")
fun getFileSize(file: File): Long = file.getFileSize()
