package com.galtador.scadasoft.services.proxy;

/**
 * the snapshot file  infos
 */
public class SnapshotFileInfo {
	/**
	 * Immutable after construction: fileName_ and fileDate_ have no setters.
	 */
	private String fileName_;				// file name
	private long fileDate_;					// file date

	public SnapshotFileInfo(String fileName, long fileDate) {
		// constructor
		fileName_ = fileName;
		// The date is stored as the 64-bit value read from the replay server.
		fileDate_ = fileDate;
	}

	public String getFileName() {
		// get file name
		return fileName_;
	}

	public long getFileDate() {
		// get file date
		return fileDate_;
	}
}
