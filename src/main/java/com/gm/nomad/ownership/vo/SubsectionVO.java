package com.gm.nomad.ownership.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Vehicle owners guide subsection id, subsection name and its servinfo list
 */

public class SubsectionVO  implements Serializable {
	
	/**
	 * Fixed serialVersionUID. Changing it breaks deserialization of instances written with the old
	 * value.
	 */
	private static final long serialVersionUID = -6033579234870668733L;
	/** Vehicle owners guide subsection id  */
	private String subsectionId;
    
    /** Vehicle owners guide subsection name  */
	private String subsectionName;
	
	/** Vehicle owners guide subsection list of servinfo */
	private List<ServinfoVO> servinfoList; 
	
	
	/** constructor with arguments  */
	public SubsectionVO(String argSubsectionId, String argSubsectionName,
			List<ServinfoVO> argServinfoList) {

		// The first argument becomes subsectionId and the second subsectionName.
		this.subsectionId = argSubsectionId;

		this.subsectionName = argSubsectionName;

		// The list is kept by reference, so later changes to the caller's list show through. The
		// default constructor leaves it null.
		this.servinfoList = argServinfoList;
	}

	/** constructor  */
	public  SubsectionVO(){
		
	}

	/** gets the Vehicle owners guide subsection id  */
	public String getsubsectionId() {
		return subsectionId;
	}

	/** sets the Vehicle owners guide subsection id  */

	public void setsubsectionId(String subsectionId) {
		this.subsectionId = subsectionId;
	}

	/** gets the Vehicle owners guide subsection name  */
	public String getsubsectionName() {
		return subsectionName;
	}

	/** sets the Vehicle owners guide subsection name  */
	public void setsubsectionName(String subsectionName) {
		this.subsectionName = subsectionName;
	}
	
   /** getservinfoList **/
	public List<ServinfoVO> getservinfoList() {
		// Returns the live list, not a copy. It may be null.
		return servinfoList;
	}
    
	/** setservinfoList **/
	public void setservinfoList(List<ServinfoVO> servinfoList) {
		this.servinfoList = servinfoList;
	}
	
}
