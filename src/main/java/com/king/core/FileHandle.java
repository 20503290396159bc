/*
 * One open file of FileLib: a file by path with a read channel or an output stream, an asset with
 * its descriptor and channel, or an asset stream.
 */
package com.king.core;

import android.content.res.AssetFileDescriptor;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class FileHandle
{
    private File mFile;
    private AssetFileDescriptor mFileDescriptor;
    private FileChannel mInputChannel;
    private OutputStream mOutputStream;
    private InputStream mInputStream;

    public FileHandle(File file, FileChannel inputChannel, OutputStream outputStream)
    {
        mFile = file;
        mInputChannel = inputChannel;
        mOutputStream = outputStream;
    }

    public FileHandle(AssetFileDescriptor fileDescriptor, FileChannel inputChannel)
    {
        mFileDescriptor = fileDescriptor;
        mInputChannel = inputChannel;
    }

    public FileHandle(InputStream inputStream)
    {
        mInputStream = inputStream;
    }

    public File getFile()
    {
        return mFile;
    }

    public AssetFileDescriptor getFileDescriptor()
    {
        return mFileDescriptor;
    }

    public FileChannel getInputChannel()
    {
        return mInputChannel;
    }

    public OutputStream getOutputStream()
    {
        return mOutputStream;
    }

    public InputStream getInputStream()
    {
        return mInputStream;
    }

    public boolean isAsset()
    {
        return mFileDescriptor != null;
    }
}
