/*
 * Describes one code type or udf entry, with its name, ordering and read-only flag; the code and
 * udf flags tell which kind it is, and the matching type id and, for udf entries, the data type go
 * with it. It only holds values set by callers, and the code tree hangs off childCodes as
 * top-level ChildCodesMetaData nodes.
 */
package com.oracle.pgbu.teammember.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CodesUdfsMetaBean implements Serializable {

	private static final long serialVersionUID = -5344725980875715475L;
	/**
	 * Shared the same way as in ChildCodesMetaData: the getter returns the live list, and
	 * setChildCodes swaps in the caller's list, which addChildCode then appends to.
	 */
	private List<ChildCodesMetaData> childCodes = new ArrayList<ChildCodesMetaData>();
	private boolean code;
	private String codeTypeObjectId;
	private String name;
	private String objectId;
	private boolean readOnly;
	/**
	 * An int here, whereas ChildCodesMetaData keeps its sequence number as a String.
	 */
	private int sequenceNumber;
	private boolean udf;
	private String udfDataType;
	private String udfTypeObjectId;

	public CodesUdfsMetaBean() {

	}

	public void addChildCode(final ChildCodesMetaData child) {
		childCodes.add(child);
	}

	public List<ChildCodesMetaData> getChildCodes() {
		return childCodes;
	}

	public String getCodeTypeObjectId() {
		return codeTypeObjectId;
	}

	public String getName() {
		return name;
	}

	public String getObjectId() {
		return objectId;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public String getUdfDataType() {
		return udfDataType;
	}

	public String getUdfTypeObjectId() {
		return udfTypeObjectId;
	}

	public boolean isCode() {
		return code;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean isUdf() {
		return udf;
	}

	public void setChildCodes(final List<ChildCodesMetaData> childCodes) {
		this.childCodes = childCodes;
	}

	public void setCode(final boolean code) {
		this.code = code;
	}

	public void setCodeTypeObjectId(final String codeTypeObjectId) {
		this.codeTypeObjectId = codeTypeObjectId;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setObjectId(final String objectId) {
		this.objectId = objectId;
	}

	public void setReadOnly(final boolean readOnly) {
		this.readOnly = readOnly;
	}

	public void setSequenceNumber(final int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public void setUdf(final boolean udf) {
		this.udf = udf;
	}

	public void setUdfDataType(final String udfDataType) {
		this.udfDataType = udfDataType;
	}

	public void setUdfTypeObjectId(final String udfTypeObjectId) {
		this.udfTypeObjectId = udfTypeObjectId;
	}

}
