package priratia.graphics;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * <code>Frame</code> is used to hold all the drawing primitives such as an image,all of which are
 * wrapped to form a full animation or drawing.
 */
public class Frame {
	
	/**
	 * The image of the frame.
	 */
	public Image image = null;
	
	/**
	 * The x coordinate on the screen to draw the frame.
	 */
	public int offsetX;

	/**
	 * The y coordinate on the screen to draw the frame.
	 */
	public int offsetY;

	/**
	 * The width of the frame.
	 */
	public int width = 0;
	
	/**
	 * The height of the frame.
	 */
	public int height = 0;
	
	/**
	 * The depth (z coordinate) of the frame.
	 */
	public int depth;

	/**
	* The user defined key name
	*/
	private String linkTarget;
	/**
	* The user defined key number
	*/
	private int linkIndex;

	/**
	* The flags set in the frame, currently there are no flags.
	*/
	private int flags = 0;

	/**
	* The then link data.
	*/
	private Hashtable thenLinks = null;

	/**
	* The else link data.
	*/
	private Hashtable elseLinks=null;

	/**
	* The case link data.
	*/
	private Hashtable caseLinks=null;	
	
	/**
	 * Hash table link name.
	 */
	public static final String KEY_NAME = "lname";
	
	/**
	 * Hash table link number.
	 */
	public static final String KEY_NUM = "lnum";
	
	/**
	* Script instruction keyword.
	*/
	public static final String PAUSE_ALL = "#pauseall";

	/**
	* Script instruction keyword.
	*/
	public static final String IF = "#if";

	/**
	* Script instruction keyword.
	*/
	public static final String THEN = "#then";

	/**
	* Script instruction keyword.
	*/
	public static final String ELSE = "#else";

	/**
	* Script instruction keyword.
	*/
	public static final String LINK = "#link";

	/**
	* Script instruction keyword.
	*/
	public static final String BLINK = "#blink";

	/**
	* Script instruction keyword.
	*/
	public static final String ADVANCE = "#advance";

	/**
	* Script instruction keyword.
	*/
	public static final String ADD_SCORE = "#addscore";

	/**
	* Script instruction keyword.
	*/
	public static final String MISS = "#miss";

	/**
	* Script instruction keyword.
	*/
	public static final String REMOVE = "#remove";

	/**
	* Script instruction keyword.
	*/
	public static final String TONE = "#tone";

	/**
	* Script instruction keyword.
	*/
	public static final String PLAY_OTT = "#playott";

	/**
	* Script key for a frame.
	*/
	public static final String FRAME_KEY = "frame";
	
	/**
	 * Constructor which takes position and image data.
	 * @param image The image of the frame.
	 * @param x The x coordinate on the screen to draw the frame.
	 * @param y The y coordinate on the screen to draw the frame.
	 * @param depth The depth (z coordinate) of the frame.
	 */
	public Frame(Image image, int x, int y, int depth){
		// A null image leaves width and height at 0. Both are copied once here and are not updated
		// if image is replaced later.
		this.image = image;
		offsetX = x;
		offsetY = y;
		this.depth = depth;
		if(null != this.image){
			width = this.image.getWidth();
			height = this.image.getHeight();
		}
	}
	/**
	 * Add a case link in a hash table from its target name and index.
	 * @param targetName the the target name.
	 * @param lnum the the target number.
	 * @see Frame#KEY_NAME
	 * @see Frame#KEY_NUM
	 */
	public void addCaseLink(String targetName,int lnum){
		// The table is created even when targetName is null, so getCaseLinks returns non-null
		// after any call. Each call overwrites the same two keys, so a frame holds at most one
		// case link, and a null name keeps the previous one.
		if(null == caseLinks){
			caseLinks = new Hashtable();
		}
		if(null != targetName){
			caseLinks.put(Frame.KEY_NAME,targetName);
			caseLinks.put(Frame.KEY_NUM,new Integer(lnum));
		}
	}

	/**
	 * Add an else link in a hash table from its target name and index.
	 * @param if_target_name  the the target name.
	 * @param else_target_index  the the target number. 
	 * @see Frame#KEY_NAME
	 * @see Frame#KEY_NUM
	 */
	public void addElseLink(String if_target_name,int else_target_index){
		// Same rules as addCaseLink: the table is created on the first call, holds one link at
		// most, and a null name changes nothing.
		if(null == elseLinks){
			elseLinks = new Hashtable();
		}
		if(null != if_target_name){
			elseLinks.put(Frame.KEY_NAME,if_target_name);
			elseLinks.put(Frame.KEY_NUM,new Integer(else_target_index));
		}
	}

	/**
	 * Add a then link in a hash table from its target name and index.
	 * @param target_index the the target number.
	 * @param target_name the the target name.
	 * @see Frame#KEY_NAME
	 * @see Frame#KEY_NUM
	 */
	public void addThenLink(String target_name,int target_index){
		// Same rules as addCaseLink: the table is created on the first call, holds one link at
		// most, and a null name changes nothing.
		if(null == thenLinks){
			thenLinks = new Hashtable();
		}
		if(null != target_name){
			thenLinks.put(Frame.KEY_NAME,target_name);
			thenLinks.put(Frame.KEY_NUM,new Integer(target_index));
		}
	}

	/**
	 * Gets the hash table case link data.
	 * @return the hash table.
	 */
	public Hashtable getCaseLinks(){
		// Null until addCaseLink has been called; otherwise maps KEY_NAME to a String and KEY_NUM
		// to an Integer.
		return caseLinks;
	}

	/**
	 * Gets the hash table then link data.
	 * @return the hash table.
	 */
	public Hashtable getThenLinks(){
		// Null until addThenLink has been called.
		return thenLinks;
	}

	/**
	 * Gets the hash table else link data.
	 * @return the hash table.
	 */
	public Hashtable getElseLinks(){
		// Null until addElseLink has been called.
		return elseLinks;
	}

	/**
	* Set the link with target and index.
	* @param linkTarget The user defined key name
	* @param linkIndex The user defined key number
	*/
	public void setLink( String linkTarget, int linkIndex ) {
	this.linkTarget = linkTarget;
	this.linkIndex = linkIndex;
	}

	/**
	 * Get the link target data for the frame.
	 * @return the link target data as a string.
	 */
	public String getLinkTarget(){
		return linkTarget;
	}

	/**
	* @return The user defined key number
	*/
	public int getLinkIndex(){
		return linkIndex;
	}

	/**
	 * Get the depth (z coordinate) of the frame.
	 * @return the depth of the frame as a integer.
	 */
	public int getDepth(){
		return depth;
	}
}
