/*
 * Gson fills the fields by name, while setId and setCp let code store numbers in the string form
 * those fields use. getCurCp turns cp back into a number, and toJson writes the whole book out
 * again as text. Because it is Serializable, the object can also be passed whole through Java
 * serialization.
 */
package com.belroria.roadleader.entity;

import com.google.gson.Gson;
import java.io.Serializable;
import java.util.List;

/**
 * A book of the audio library as the book lists return it (Gson keys by field name): cp is the
 * current chapter, ap the number of chapters, url the chapter audio fetched last.
 */
public class BookEntity implements Serializable {
    /**
     * The only public field, and a String even though setId takes an int, so ids from the reply
     * and ids set in code share one form.
     */
    public String id;
    private int sid;
    private String name;
    private String author;
    private String classs;
    private String an;
    private String tu;
    private String sm;
    private String pv;
    private String score;
    private List<String> tags;
    /**
     * ap is an int while cp is a String; getCurCp bridges the two when a chapter number is needed.
     */
    private int ap;
    private String cp;
    private int fav;
    private int isDeduct;
    private String url;

    public void setId(int id) {
        // Stored as text, e.g. 42 becomes "42", so getId always returns a String.
        this.id = String.valueOf(id);
    }

    public void setCp(int cp) {
        // Same conversion as setId, e.g. 3 becomes "3", which getCurCp parses back to 3.
        this.cp = String.valueOf(cp);
    }

    /**
     * The current chapter as a number, 0 when none is known.
     */
    public int getCurCp() {
        // A null, empty or non-numeric cp such as "abc" makes parseInt throw
        // NumberFormatException, which maps to 0; "12" gives 12.
        try {
            return Integer.parseInt(cp);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String toJson() {
        // Builds a new Gson on each call; every field, the public id and url included, goes into
        // the output, and by Gson's default a null field is left out.
        return new Gson().toJson(this);
    }

    public String getId() {
        return id;
    }

    public int getSid() {
        return sid;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getClasss() {
        return classs;
    }

    public String getAn() {
        return an;
    }

    public String getTu() {
        return tu;
    }

    public String getSm() {
        return sm;
    }

    public String getPv() {
        return pv;
    }

    public String getScore() {
        return score;
    }

    public List<String> getTags() {
        return tags;
    }

    public int getAp() {
        return ap;
    }

    public String getCp() {
        return cp;
    }

    public int getFav() {
        return fav;
    }

    public void setFav(int fav) {
        this.fav = fav;
    }

    public int getIsDeduct() {
        return isDeduct;
    }

    public void setIsDeduct(int isDeduct) {
        this.isDeduct = isDeduct;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Overwritten on each set, so only one audio url is kept, not one per chapter.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
