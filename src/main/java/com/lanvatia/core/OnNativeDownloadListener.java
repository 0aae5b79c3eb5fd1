package com.lanvatia.core;

/**
 * 离线资源下载回调
 */
public interface OnNativeDownloadListener extends OnErrorListener {
}
