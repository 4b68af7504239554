package com.bribevio.snapcoder;

import android.content.res.TypedArray;
import android.util.Log;

/**
 * Holds page references and text for one chapter, but not the images themselves. captions always
 * has pageCnt entries unless setCaps replaces it.
 */
public class ChapterClass {
    //Member variables containing information on the chapter pages, but NOT the pages themselves
    private int chapNum;        //Chapter number
    private int pageCnt;        //How many pages there are in that chapter
    private String desc;        //Description of the chapter, used for dynamic caption generation
    private String title;       //Title of chapter, shown as caption
    private String chapType;    //Type of Chapter, such as "Comic", "Tutorial", etc.
    private TypedArray ref;     //Reference list of page image resources
    private String[] captions;  //Used for displaying captions and descriptions in later Chapters
    private boolean captionsUsed;   //False by default, changed if using captions
    private int titleRef;      //titleCard reference, used for showing titleCard
    private String extra;       //Used for error handling and captions


    // ============================ Constructor =====================================


    //Base Constructor, sets chapter info for Chapter Title Activity
    public ChapterClass(int chapNum, int pageCnt, TypedArray ref, String desc) {
        this.chapNum = chapNum;
        this.pageCnt = pageCnt;
        this.ref = ref;
        this.desc = desc;

        //Initialize captions array
        this.captions = new String[pageCnt];
        // extra is the fallback text returned by getCap and getTitle; every constructor sets it.
        extra = "Whoops, look like there's an error here! " +
                "Let me check my logs...";

        //Set all captions to desc + extra
        for (int i = 0; i < this.pageCnt; i++) {
            // desc is the prefix for every placeholder caption.
            this.captions[i] = this.desc + extra;
        }

        captionsUsed = false;   //Captions aren't being used

        title = null;   //Titles will not be used
    }

    //Constructor for Chapters with a caption per page,
    //Each chapter array must be manually created for each chapter
    public ChapterClass(int chapNum, int pageCnt, TypedArray ref, String[] captions) {
        // In this constructor the caller's array is stored as given, and its length, not pageCnt,
        // limits getCap.
        this.chapNum = chapNum;
        this.pageCnt = pageCnt;
        this.ref = ref;
        this.desc = null;
        this.captions = captions;
        extra = "Whoops, look like there's an error here! " +
                "Let me check my logs...";
        captionsUsed = true;

        title = null;   //Titles will not be used
        chapType = "Comic";

    }

    //Constructor for Chapters with Titles
    public ChapterClass(int chapNum, int pageCnt, TypedArray ref, int titleRef, String title) {
        this.chapNum = chapNum;
        this.pageCnt = pageCnt;
        this.ref = ref;
        this.titleRef = titleRef;
        this.desc = null;

        //Initialize captions array
        this.captions = new String[pageCnt];
        extra = "Whoops, look like there's an error here! " +
                "Let me check my logs...";

        //Set all captions to desc + extra
        for (int i = 0; i < this.pageCnt; i++) {
            // desc is null here, so string concatenation makes each caption start with the literal
            // "null".
            this.captions[i] = this.desc + extra;
        }

        captionsUsed = false;   //Captions aren't being used
        this.title = title;    //Chapter Title
        chapType = "Tutorial";
    }



    // ============================ Getters and Setters ================================

    //ChapterClass.getChapter()
    //returns chapter number
    public int getChapter(){
        return this.chapNum;
    }

    //ChapterClass.getChapterString()
    //Returns chapter number as a String
    public String getChapterString(){
        return String.valueOf(this.chapNum);
    }


    //ChapterClass.getPageCount()
    //Returns the page count
    public int getPageCount(){
        return this.pageCnt;
    }

    //getRef(int pageNum, int notFound)
    //Use reference array to get pageNum place, returning notFound if there is none
    public int getRef(int pageNum, int notFound) {
        // TypedArray returns notFound when the index has no resource; an index past the array's
        // length throws instead.
        return this.ref.getResourceId(pageNum, notFound);
    }

    //getDesc()
    //returns the description of the chapter
    public String getDesc(){
        return this.desc;
    }

    //getCap(int)
    //returns a page's caption from the Caption array
    public String getCap(int pageNum) {
            try {
                // Out-of-range page numbers are logged and return extra, not a thrown exception. A
                // null captions array would still throw NullPointerException.
                if (pageNum < 0 || pageNum >= this.captions.length){
                    throw new IndexOutOfBoundsException();
                }
                else {
                    return this.captions[pageNum];
                }
            }
            catch(IndexOutOfBoundsException e){
                Log.e("CHAPTER_ERROR", "ERROR: Attempted to pass value: "
                        + pageNum + " into Captions array.");
                return this.extra;
            }
    }

    //getCapUsed()
    //returns if dynamic captions are being used
    public boolean getCapUsed(){
        return this.captionsUsed;
    }

    //getTitle()
    //returns Title of the chapter, the error text if it isn't being used
    public String getTitle(){
        // Untitled chapters return the error text, and ChapterActivity shows it as the caption.
        if (this.title == null){
            return this.extra;
        }
        else{
            return this.title;
        }
    }

    //getChapType
    //returns Chapter Type
    public String getChapType(){
        if (this.chapType != null) {
            return this.chapType;
        }
        else {
            return null;
        }

    }




    //ChapterClass.setPageCnt(int)
    //Sets the number of pages in a chapter
    //EX: Chapter book 'X' has 10 pages, update accordingly
    public void setPageCnt(int pageCnt){
        // This does not resize captions, so the page count and caption count can drift apart.
        this.pageCnt = pageCnt;
    }

    //ChapterCLass.setRef(TypedArray)
    //Sets the reference array for the book
    public void setRef(TypedArray ref){
        this.ref = ref;
    }

    //setDesc(String)
    //Sets the description of the chapter
    public void setDesc(String desc){
        this.desc = desc;
    }

    //setCaps(String[], boolean capsUsed)
    //Sets Captions for each page and whether they are used.
    public void setCaps(String[] captions, boolean capsUsed){
        // captionsUsed is set from the argument, not worked out from whether captions is null.
        this.captions = captions;
        this.captionsUsed = capsUsed;
    }
}
