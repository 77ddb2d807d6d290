/*
 * Declares nothing beyond OnDownListener's callbacks, only giving them another type name.
 */
package com.drameza.downloader.listener;

public interface OnSingleDownListener extends OnDownListener {
}
