/*
 * Gives integer file handles to the caller for three kinds of source: APK assets, an expansion
 * file used in place of "data.pap", and ordinary files by path. Each successful open stores a
 * FileHandle in a static map under a running id and returns that id plus 10000, while a failed
 * open returns 0. Read, write, seek, size, flush and close all turn the handle back into the map
 * key by subtracting 10000. A handle stays usable until fileClose removes it. Directory and
 * removal helpers resolve relative paths against a private "storage" directory.
 */
package com.king.core;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;

import com.king.logging.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;

public class FileLib {
	public static final String TAG = FileLib.class.getSimpleName();
	
	/**
	 * fileOpen picks the mode by ordinal, so declaration order is the contract: 0 is read, 1 is
	 * append-or-create, 2 is truncate-or-create. Reordering these changes what callers get.
	 */
	private enum EFileMode {
		FILE_MODE_READ,				// read
		FILE_MODE_WRITE_APPEND,		// append or create
		FILE_MODE_CREATE_WRITE,		// truncate or create
	}
	
	public static class ExpansionFile {
		public boolean mIsMain;
		public int mVersionCode;
		public long mFileSize;
		
		public ExpansionFile(boolean isMain, int versionCode, long fileSize) {
			mIsMain = isMain;
			mVersionCode = versionCode;
			mFileSize = fileSize;
		}
		
		/**
		 * Builds the standard OBB location under external storage. For example, isMain true and
		 * versionCode 5 give "<external>/Android/obb/<pkg>/main.5.<pkg>.obb", and isMain false
		 * uses "patch." instead.
		 */
		public String getFilePath() {
			String expPath = "/Android/obb/";
			String extStorage = Environment.getExternalStorageDirectory().toString();
			String packageName = GameLib.mActivity.getPackageName();
			File obbDir = new File(extStorage + expPath + packageName);
			return obbDir + File.separator
					+ (mIsMain ? "main." : "patch.") + mVersionCode
					+ "." + packageName + ".obb";
		}
		
	}
	
	// Expansion files; the first one is used as a fallback for "data.pap"
	public static ExpansionFile[] mExpansionFiles = new ExpansionFile[] { };

	/**
	 * Starts at 1 and only ever grows, so ids are never reused and a closed handle can't silently
	 * refer to a later file.
	 */
	private static int mNextFileHandleId = 1;
	private static HashMap<Integer, FileHandle> mFileHandles = new HashMap<Integer, FileHandle>();
	
	/**
	 * The 10000 offset makes the first handle 10001, which keeps 0 free as the failure value that
	 * fileOpen returns.
	 */
	private static int toHandle(int index) {
		return 10000 + index;
	}
	
	private static int toIndex(int handle) {
		return handle - 10000;
	}
    
    /**
     * Read mode gets only an input channel, and both write modes get only an output stream; append
     * is true just for WRITE_APPEND. If the stream constructor throws FileNotFoundException,
     * nothing is put in the map and the id is not consumed.
     */
    private static int openFile(File file, EFileMode fileMode) throws FileNotFoundException {
        FileChannel inputChannel = null;
        OutputStream output = null;
        if (fileMode == EFileMode.FILE_MODE_READ) {
        	inputChannel = new FileInputStream(file).getChannel();
        }
        if (fileMode == EFileMode.FILE_MODE_WRITE_APPEND || fileMode == EFileMode.FILE_MODE_CREATE_WRITE) {
        	output = new FileOutputStream(file, (fileMode == EFileMode.FILE_MODE_WRITE_APPEND));
        }
    	mFileHandles.put(mNextFileHandleId, new FileHandle(file, inputChannel, output));
    	
    	int handle = toHandle(mNextFileHandleId);
    	//Keep track of streams
        mNextFileHandleId++;
    	
    	Logging.logInfo(TAG, "File handle: "+handle);
    	return handle;
	}
    
    public static String getAppAPKPath() {
    	return GameLib.mActivity.getPackageResourcePath();
    }
    
    /**
     * Sources are tried in a fixed order: an asset descriptor, then an asset stream, then the
     * expansion file (only for reading "data.pap"), then the filesystem path as given. The mode is
     * not checked on the asset attempts, so an asset opened in a write mode is still read-only.
     */
    public static int fileOpen(String name, int fileModeNum) {
    	Logging.logInfo(TAG, "fileOpen: "+name);
    	EFileMode fileMode = EFileMode.values()[fileModeNum];
    	
    	try {
            // openFd throws for assets stored compressed in the APK, and that is what sends such
            // assets to the stream path below.
            AssetFileDescriptor descriptor = GameLib.mActivity.getAssets().openFd(name);
            FileInputStream stream = descriptor.createInputStream();
            // Keeping the descriptor lets size, available and seek use the asset's start offset
            // and length inside the APK.
            mFileHandles.put(mNextFileHandleId, new FileHandle(descriptor, stream.getChannel()));
            
            int handle = toHandle(mNextFileHandleId);
            //Keep track of streams
            mNextFileHandleId++;
            
            Logging.logInfo(TAG, "File handle: "+handle);
            return handle;
    	} catch (IOException e) {
    		Logging.logWarning(TAG, "Failed to open proper descriptor, trying with a stream instead");
    		try {
                InputStream is = GameLib.mActivity.getAssets().open(name);
                // A stream-only handle has no channel, so fileSeek fails on it and fileGetSize
                // falls back to available().
                mFileHandles.put(mNextFileHandleId, new FileHandle(is));
                
                int handle = toHandle(mNextFileHandleId);
                //Keep track of streams
                mNextFileHandleId++;
                
                Logging.logInfo(TAG, "File handle: "+ handle);
                return handle;
    		} catch (IOException e2) {
    			Logging.logWarning(TAG, "fileOpen failed, falling back to storage");
    		}
        }
    	
    	// Reached only when no asset with this name exists. The expansion file is opened with the
    	// same read mode.
    	if (name.equals("data.pap") && fileMode == EFileMode.FILE_MODE_READ) {
	    	// Check if external storage is available AND the expansion file exists
	    	String state = Environment.getExternalStorageState();
	    	if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	    		try {
		    		if (mExpansionFiles.length > 0) {
		    			File expFile = new File(mExpansionFiles[0].getFilePath());
		    			if (expFile.isFile()) {
	    	    			return openFile(expFile, fileMode);
		    			} else {
		    	    		Logging.logWarning(TAG, "Could not find the expansion file with name '" + mExpansionFiles[0].getFilePath() + "', which should be there since the main data.pap.mp3 was nonexistant!");
		    			}
		    		}
	    		} catch (IOException e) {
	    			Logging.logWarning(TAG, "Could not open the expansion file");
	    		}
	    	}
	    }
    	
    	try {
    		// The name is used as given here; it is not resolved through getFileFromPath the way
    		// fileRemove and the directory helpers are.
    		File file = new File(name);
    		// Create-write deletes any existing file and recreates it, so the file always starts
    		// empty.
    		if (fileMode == EFileMode.FILE_MODE_CREATE_WRITE) {
    			if (file.exists()) {
    				file.delete();
    			}
    			file.createNewFile();
    		}
    		else if (fileMode == EFileMode.FILE_MODE_WRITE_APPEND) {
	    		if (!file.exists()) {
		        	// only create on first time file is opened
		        	file.createNewFile();
	    		}
    		}
    		else if (fileMode == EFileMode.FILE_MODE_READ && !file.exists()) {
	        	Logging.logWarning(TAG, "fileOpen failed. File does not exist.");
	        	// Read mode never creates a file; a missing file yields the failure handle 0.
	        	return 0;
    		}
        	return openFile(file, fileMode);
        } catch (IOException e) {
        	Logging.logWarning(TAG, "fileOpen failed");
        	return 0;
        }
    }
    
    /**
     * The handle is removed from the map before any close, so it is gone even if a close throws.
     * The descriptor, channel, output and input stream are closed in that order, and an exception
     * stops the remaining closes.
     */
    public static void fileClose(int fileNo) {
    	Logging.logInfo(TAG, "File close: "+fileNo);
    	
    	try {
        	FileHandle fileHandle = mFileHandles.remove(toIndex(fileNo));
        	
        	if (fileHandle == null) {
    	    	Logging.logWarning(TAG, "fileClose got null fileHandle");
        		return;
        	}
        	
        	AssetFileDescriptor input = fileHandle.getFileDescriptor();
        	if (input != null) {
        		input.close();
        	}
        	
        	FileChannel inputChannel = fileHandle.getInputChannel();
        	if (inputChannel != null) {
        		inputChannel.close();
        	}
        	
        	OutputStream output = fileHandle.getOutputStream();
        	if (output != null) {
        		output.close();
        	}
        	
        	InputStream inputStream = fileHandle.getInputStream();
        	if (inputStream != null) {
        		inputStream.close();
        	}
        } catch (IOException e) {
	    	Logging.logWarning(TAG, "fileClose failed");
		}
    }
    
    public static boolean fileRemove(String path) {
    	File file = getFileFromPath(path);
    	// Relative paths resolve under the private storage directory. A path that does not exist
    	// returns false without attempting a delete.
    	return file.exists() ? file.delete() : false;
    }
    
    /**
     * Size comes from the descriptor's declared length for assets, from available() when the
     * handle exposes a stream, and otherwise from the file length. available() counts only bytes
     * readable now, so after some reads it is less than the total.
     */
    public static int fileGetSize(int fileNo) {
    	Logging.logInfo(TAG, "fileGetSize: "+fileNo);
    	
    	FileHandle fileHandle = mFileHandles.get(toIndex(fileNo));
    	int result = 0;
    	
    	if (fileHandle == null) {
    		// unknown handle, size stays 0
    	}
    	else if (fileHandle.isAsset()) {
    		result = (int) fileHandle.getFileDescriptor().getLength();
    	}
    	else if (fileHandle.getInputStream() != null) {
    		try {
    			result = fileHandle.getInputStream().available();
			} catch (IOException e) {
				Logging.logException("Getting file size", e);
			}
    	}
    	else {
    		result = (int) fileHandle.getFile().length();
    	}
    	
		return result;
    }

    /**
     * Returns the bytes left before the end of the file. An asset channel's position is absolute
     * within the APK, so the result is start + length - position: start 1000, length 500 and
     * position 1200 give 300. An unknown declared length (-1) is passed on as -1.
     */
    private static long available(int fileNo) {
		Logging.logInfo(TAG, "available: "+fileNo);
		
        FileHandle fileHandle = mFileHandles.get(toIndex(fileNo));
        
        if (fileHandle == null) {
        	return 0;
        }
        
        FileChannel channel = fileHandle.getInputChannel();
        long remain = 0;
        if (null != channel) {
        	try {
				if (fileHandle.isAsset()) {
					long curOffset = channel.position();
					long start = fileHandle.getFileDescriptor().getStartOffset();
					long declaredLength = fileHandle.getFileDescriptor().getLength();
					
					if (-1 == declaredLength) {
						remain = -1;
					} else {
						long endOffset = start + declaredLength;
						if (endOffset >= curOffset) {
							remain = endOffset - curOffset;
							Logging.logInfo(TAG, "remain: " + remain);
						} else {
							Logging.logInfo(TAG, "read beyond EOF");
							remain = 0;
						}
					}
				} else {
					// For ordinary files the channel covers only the file, so size minus position
					// is enough.
					remain = channel.size() - channel.position();
					Logging.logInfo(TAG, "channel size="+channel.size()+", pos="+channel.position()+", remain="+(remain));
				}
			}
        	catch (IOException e) {
        		Logging.logException("Available exception", e);
        		remain = 0;
			}            
        } else {
        	Logging.logError(TAG, "You shouldn't reach here");
        }
        
        return remain;
	}
    
    public static int fileRead(int fileNo, byte[] data) {
    	Logging.logInfo(TAG, "fileRead: "+fileNo);
    	try {
    	    FileHandle fileHandle = mFileHandles.get(toIndex(fileNo));
    	    int result = 0;
    	    
    	    if (fileHandle == null) {
    	    	Logging.logWarning(TAG, "fileRead got null fileHandle");
    	    } else {
				FileChannel channel = fileHandle.getInputChannel();

				if (null != channel) {
					ByteBuffer buf = ByteBuffer.wrap(data);
					// This must run before channel.read, because the read moves the position that
					// available() measures.
					long remain = available(fileNo);
					long read = channel.read(buf);

					// An asset channel may read past the end of the asset
					if ((remain >= 0) && (remain < read))  {
						Logging.logInfo(TAG, "EOF reached. bytesRead = " + read + " bytesRemaining + " + remain);
						read = remain;
					}
					
					if (read > 0) {
						// flip only resets the wrapper; the bytes already sit in data, which backs
						// the buffer.
						buf.flip();
					}
					
					if (read > 0) {
						Logging.logInfo(TAG, "offset after read=" + channel.position());
						Logging.logInfo(TAG, "fileRead successfully read " + read + " bytes");
						result = (int) read;
					} else {
						Logging.logWarning(TAG, "fileRead tried but failed");
					}

				} else if (fileHandle.getInputStream() != null) {
        			// A stream at its end returns -1, which is reported as 0 like any other failed
        			// read.
        			result = fileHandle.getInputStream().read(data);
					if (result > 0) {
						Logging.logInfo(TAG, "fileRead successfully read " + result + " bytes");
					} else {
						Logging.logWarning(TAG, "fileRead tried but failed");
						result = 0;
					}
				} else {
					Logging.logError(TAG, "Tried to read from null InputStream (file probably opened with write-access)");
				}	
    	    } 
    	    
    	    return result;   	    				
		} catch (IOException e) {
	    	Logging.logWarning(TAG, "fileRead failed");
		}
		return 0;
    }
    
    /**
     * Writes the whole array and reports its full length. It returns 0 for an unknown handle, a
     * read-only handle or an IOException.
     */
    public static int fileWrite(int fileNo, byte[] data) {
    	Logging.logInfo(TAG, "fileWrite: "+fileNo);
    	try {
        	FileHandle fileHandle = mFileHandles.get(toIndex(fileNo));
        	int result = 0;
        	
        	if (fileHandle == null) {
        		Logging.logWarning(TAG, "fileWrite got null fileHandle");
        	}
        	else {
        		OutputStream writeStream = fileHandle.getOutputStream();
        		if (writeStream != null) {
        			writeStream.write(data);
        			result = data.length;
        		}
        		else {
    				Logging.logError(TAG, "Tried to write to null OutputStream (file probably opened with read-access)");
        		}
	        }
	        
	        return result;
    	}
        catch (IOException e) {
    		Logging.logWarning(TAG, "fileWrite failed");
		}
        return 0;
    }
    
    /**
     * Seeks to an absolute offset from the start of the file. For assets the descriptor's start
     * offset is added, so start 1000 and distance 20 put the channel at 1020.
     */
    public static boolean fileSeek(int fileNo, int distance) {
    	Logging.logInfo(TAG, "fileSeek: "+fileNo+", distance: "+distance);
    	try {
            boolean result = false;
	    	FileHandle fileHandle = mFileHandles.get(toIndex(fileNo));
	
	    	if (fileHandle == null) {
	    		Logging.logWarning(TAG, "fileSeek got null fileHandle");
	    	}
	    	else {
	    		FileChannel inputChannel = fileHandle.getInputChannel();
	    		if (inputChannel != null) {
	    			// Asset channels start at the asset's offset inside the APK
	    			if (fileHandle.getFileDescriptor() != null) {
	    				inputChannel.position(fileHandle.getFileDescriptor().getStartOffset() + distance);
	    			} else {
	    				inputChannel.position(distance);
	    			}
	        		result = true;
	    		}
	    		else {
	        		// Stream-only asset handles have no channel, which is why a compressed asset
	        		// can't seek.
	        		Logging.logError(TAG, "Trying to seek in a file which probably is compressed! This is not possible. Either remove the seeking or add the file to the list of extensions which should not be compressed.");
	    		}
	    	}
	        
	        return result;
    	}
    	catch (IOException e) {
    		Logging.logWarning(TAG, "fileSeek failed");
		}
        return false;
    }
    
    private static File getFileFromPath(String path) {
    	String fullPath = path;
    	
    	// Paths not starting with '/' are relative to app storage
    	if (path.indexOf('/') != 0) {
    		File dir = GameLib.mActivity.getDir("storage", Context.MODE_PRIVATE);
    		fullPath = dir.getAbsolutePath() + File.separator + path;
    	}
    	
    	return new File(fullPath);
    }
    
    /**
     * Create a directory. Path is relative to app storage.
     *  
     * @param path - path relative to app storage
     * @return result of operation
     */
    public static boolean directoryCreate(String path) {
        File f = getFileFromPath(path);
        // mkdir creates only the last path element, and returns false if the parent is missing or
        // the directory already exists.
        return f.mkdir();
	}
    
    /**
     * Removes a directory. Path is relative to app storage.
     * 
     * @param path
     * @return result of operation
     */
	public static boolean directoryRemove(String path) {
		File f = getFileFromPath(path);
        // File.delete removes a directory only when it is empty, and it removes a plain file at
        // this path too.
        return f.delete();
	}

    public static void flush(int fileNo) {
    	try {
	    	FileHandle fileHandle = mFileHandles.get(toIndex(fileNo));
	        
	        if (fileHandle == null) {
	        	Logging.logWarning(TAG, "no file to flush");
	        	return;
	        }
	        
	        OutputStream writeStream = fileHandle.getOutputStream();
    		if (writeStream != null) {
    			writeStream.flush();
    		}
    		else {
        		Logging.logError(TAG, "Tried to flush null OutputStream (file probably opened with read-access)");
    		}
    	} catch (IOException e) {
			Logging.logWarning(TAG, "flush failed");
    	}
    }
    
    /**
     * One IOException ends the loop, so handles after a failing one are not flushed. Read-only
     * handles each log an error.
     */
    public static void flushAll() {
    	try {
	    	for (FileHandle fileHandle : mFileHandles.values()) {	        
		        OutputStream writeStream = fileHandle.getOutputStream();
	    		if (writeStream != null) {
	    			writeStream.flush();
	    		}
	    		else {
	        		Logging.logError(TAG, "Tried to flush null OutputStream (file probably opened with read-access)");
	    		}
	    	}
    	} catch (IOException e) {
			Logging.logWarning(TAG, "flush failed");
    	}
    }
}
