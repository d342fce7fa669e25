package com.gm.nomad.ownership;

/**
 * Callback for notifying of the progress of a copy operation.
 **/
public interface CopyStreamListener {

    /**
     * totalSize and streamSize are long, so streams over 2 GB can be reported. Each chunk count
     * fits an int.
     */
    void bytesTransferred(long totalSize, int aBytesTrans, long streamSize);

}
