/*
 * Single-method callback that hands an implementer a file path string.
 */
package com.pelrera.memorial.interfaces;

public interface FileDownloadListener {

    public void onFileDownload(String filePath);

}
