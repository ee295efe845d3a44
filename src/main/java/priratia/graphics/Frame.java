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
	 * The anchor the image is drawn with, as in Graphics.drawImage.
	 */
	public int anchor;

	/**
	 * How long the frame shows, in ms at speed 100; 0 keeps it until something moves the step.
	 */
	public int delay;

	/**
	 * The width of the frame.
	 */
	public int width = 0;
	
	/**
	 * The height of the frame.
	 */
	public int height = 0;
	
	/**
	 * The index of the frame that follows once the delay has passed; -1 for the next one.
	 */
	public int nextFrame;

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
	 * Constructor which takes the image and timing data.
	 * @param image The image of the frame.
	 * @param anchor The anchor the image is drawn with.
	 * @param delay How long the frame shows, in ms at speed 100.
	 * @param nextFrame The index of the frame that follows; -1 for the next one.
	 */
	public Frame(Image image, int anchor, int delay, int nextFrame){
		// A null image leaves width and height at 0. Both are copied once here and are not updated
		// if image is replaced later.
		this.image = image;
		this.anchor = anchor;
		this.delay = delay;
		this.nextFrame = nextFrame;
		if(null != this.image){
			width = this.image.getWidth();
			height = this.image.getHeight();
		}
	}
	/**
	 * Add a case link in a hash table from its target name and index.
	 * @param targetName the target name.
	 * @param targetIndex the target number.
	 * @see Frame#KEY_NAME
	 * @see Frame#KEY_NUM
	 */
	public void addCaseLink(String targetName,int targetIndex){
		// The table is created even when targetName is null, so getCaseLinks returns non-null
		// after any call. Each call overwrites the same two keys, so a frame holds at most one
		// case link, and a null name keeps the previous one.
		if(null == caseLinks){
			caseLinks = new Hashtable();
		}
		if(null != targetName){
			caseLinks.put(Frame.KEY_NAME,targetName);
			caseLinks.put(Frame.KEY_NUM,new Integer(targetIndex));
		}
	}

	/**
	 * Add an else link in a hash table from its target name and index.
	 * @param targetName the target name.
	 * @param targetIndex the target number.
	 * @see Frame#KEY_NAME
	 * @see Frame#KEY_NUM
	 */
	public void addElseLink(String targetName,int targetIndex){
		// Same rules as addCaseLink: the table is created on the first call, holds one link at
		// most, and a null name changes nothing.
		if(null == elseLinks){
			elseLinks = new Hashtable();
		}
		if(null != targetName){
			elseLinks.put(Frame.KEY_NAME,targetName);
			elseLinks.put(Frame.KEY_NUM,new Integer(targetIndex));
		}
	}

	/**
	 * Add a then link in a hash table from its target name and index.
	 * @param targetName the target name.
	 * @param targetIndex the target number.
	 * @see Frame#KEY_NAME
	 * @see Frame#KEY_NUM
	 */
	public void addThenLink(String targetName,int targetIndex){
		// Same rules as addCaseLink: the table is created on the first call, holds one link at
		// most, and a null name changes nothing.
		if(null == thenLinks){
			thenLinks = new Hashtable();
		}
		if(null != targetName){
			thenLinks.put(Frame.KEY_NAME,targetName);
			thenLinks.put(Frame.KEY_NUM,new Integer(targetIndex));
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
	 * Get the index of the frame that follows this one.
	 * @return the index, or -1 for the next one.
	 */
	public int getNextFrame(){
		return nextFrame;
	}
}
