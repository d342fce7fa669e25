package com.gm.nomad.ownership.vo;

/** VO which is used to store and retrieve personal profile data. */
public class PersProfileVO {
    
    /** User first name. */
    private String fName;
    
    /** User last name. */
    private String lName;
    
    /** User phone number. */
    private String phone;

    /** User email id. */
    private String email;  
    
    /** User contact option. */
    private String contType;
    
    /** User title. */
    private String title;
    
    /** Flag to send information. */
    private boolean sendInfo;
    
    /** Flag to send notifications. */
    private boolean sendNotification;
    
    /**
     * Constructor with arguments.
     * @param argFName  argument first name
     * @param argLName argument last name
     * @param argPhone argument phone
     * @param argEmail argument email
     * @param argContType argument contact type
     * @param argTitle  argument title
     * @param argSendInfo argument send info flag
     * @param argSendNotification argument send notification flag
     */
    public PersProfileVO(String argFName,
    		                      String argLName,
    		                      String argPhone,
	                              String argEmail, 			                                  
	                              String argContType,
	                              String argTitle,
	                              boolean argSendInfo,
	                              boolean argSendNotification)
    {
    // Arguments are taken in this fixed order. Four adjacent strings (phone, email, contact type,
    // title) can be swapped without any compile error.
    this.fName = argFName;
    this.lName = argLName;
    this.phone = argPhone;
    this.email = argEmail;
    this.contType = argContType;
    this.title = argTitle;
    // Both flags are stored unchanged.
    this.sendInfo = argSendInfo;
    this.sendNotification = argSendNotification; 
    }
    
   
    /** Default constructor. */
    public PersProfileVO()
    {
    	
    }
    
    /** getFName.
     * @return String
     */
    public String getfName() {
        // The accessor names use a lower-case letter after get and set. Callers must use these
        // exact names.
        return this.fName;
    }

    /** setFName.
     * @param argFName argument fname name
     */
    public void setfName(String argFName) {
        this.fName = argFName;
    }

    /** getLName.
     * @return lname name
     */
    public String getlName() {
        return this.lName;
    }

    /** setLName.
     * @param argLName argument lname
     */
    public void setlName(String argLName) {
        this.lName = argLName;
    }

    /** getPhone.
     * @return phone
     */
    public String getPhone() {
        return this.phone;
    }

    /** setPhone.
     * @param argPhone argument phone
     */
    public void setPhone(String argPhone) {
        this.phone = argPhone;
    }

    /**getEmail.
     * @return email
     */
    public String getEmail() {
        return this.email;
    }

    /** setEmail.
     * @param argEmail argument email
     */
    public void setEmail(String argEmail) {
        this.email = argEmail;
    }
    
    /** getContType.
     * @return contType
     */
    public String getContType() {
        return this.contType;
    }

    /** setContType.
     * @param argContType argument contType
     */
    public void setContType(String argContType) {
        this.contType = argContType;
    }
    
    /** getTitle.
     * @return title
     */
    public String getTitle() {
        return this.title;
    }

    /**setTitle.
     * @param argTitle argument title
     */
    public void setTitle(String argTitle) {
        this.title = argTitle;
    }

    
    /***
     * isSendInfo.
     * @return boolean
     */
    public boolean isSendInfo() {
		return sendInfo;
	}

	/****
	 * setSendInfo.
	 * @param argSendInfo argument send info flag
	 */
	public void setSendInfo(boolean argSendInfo) {
		// Stores the flag exactly as passed.
		this.sendInfo = argSendInfo;
	}
      
	/**
	 * isSendNotification.
	 * @return boolean
	 */
    public boolean isSendNotification() {
		return sendNotification;
	}

	/**
	 * setSendNotification.
	 * @param argSendNotification argument send notification flag
	 */
	public void setSendNotification(boolean argSendNotification) {
		// Stores the flag exactly as passed. A true value turns notifications on.
		this.sendNotification = argSendNotification;
	}
  
}
