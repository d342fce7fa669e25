package com.gm.nomad.ownership.vo;

import java.io.Serializable;

/** servinfo class  */
public class ServinfoVO  implements Serializable {

	/**
	 * Fixed serialVersionUID. Changing it makes instances serialized under the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 8905163002150315258L;

	/** servinfo Id   */
	private String servinfoId;
    
    /** servinfo Name  */
	private String servinfoName;
	
	/***url */
	private String url;
	
	/** constructor with arguments  */	
	public ServinfoVO(String argServinfoId, String argServinfoName,
			String argUrl) {

		// Stored as given. No null or format checks are made on the id, name or URL.
		this.servinfoId = argServinfoId;

		this.servinfoName = argServinfoName;

		this.url = argUrl;
	}

	/** constructor  */
	public  ServinfoVO(){
		
	}
	/** Gets the servinfo id  */
	public String getservinfoId() {
		return servinfoId;
	}

	/** sets the servinfo id  */
	public void setservinfoId(String servinfoId) {
		// Accessor names start with lower-case "servinfo". Callers must use these exact names.
		this.servinfoId = servinfoId;
	}
    
	 /** gets the servinfo name  */
	public String getservinfoName() {
		return servinfoName;
	}

	/** sets the servinfo  name  */
	public void setservinfoName(String servinfoName) {
		this.servinfoName = servinfoName;
	}

	 /** gets the servinfo url  */
	public String getUrl() {
		return url;
	}
    /** sets the servinfo url  */
	public void setUrl(String url) {
		this.url = url;
	}
	
}
