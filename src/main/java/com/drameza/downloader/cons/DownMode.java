/*
 * Two download start modes, DOWN_START and DOWN_DB_RESUME, which carry no data of their own.
 */
package com.drameza.downloader.cons;

public enum DownMode {
    DOWN_START, DOWN_DB_RESUME
}
