/*
 * A plain holder whose size is fixed at construction and has no setter.
 */
package com.ibm.casemgmt.asa.ce.util;

/**
 * One content element of a document: its content type, retrieval name and size in bytes. Used as
 * a map key by identity, so two elements with the same name and type stay apart.
 */
public class DocumentFileVO {
	private String contentType;
	private String retrieveName;
	private long contentSize;

	public DocumentFileVO(String contentType, String retrieveName) {
		this.contentType = contentType;
		this.retrieveName = retrieveName;
	}

	/**
	 * The double is cast to long, dropping any fraction, so 2048.9 becomes 2048; the two-argument
	 * constructor leaves the size 0.
	 */
	public DocumentFileVO(String contentType, String retrieveName, double contentSize) {
		this(contentType, retrieveName);
		this.contentSize = (long) contentSize;
	}

	public String getContentType() {
		return contentType;
	}

	public String getRetrieveName() {
		return retrieveName;
	}

	public long getContentSize() {
		return contentSize;
	}
}
