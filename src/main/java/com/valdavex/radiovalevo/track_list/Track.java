/*
 * Holds one track's data and splits its title into author and song at construction. The short
 * constructor is for tracks with a given time label, and the long one fixes the label to "Сейчас"
 * and adds id, seek and duration.
 */
package com.valdavex.radiovalevo.track_list;

public class Track {

    private int id;
    private String name;
    private String authorName;
    private String songName;
    private String url;
    private String time;
    private String artworkURL;
    private int seek;
    /**
     * Stays 60 for tracks built with the four-argument constructor; only the six-argument one sets
     * it.
     */
    private int duration = 60;
    private boolean isClicked = false;


    public Track(String title, String url, String time, String artworkURL){
        // "A - B" gives author "A" and song "B"; "A - B - C" gives song "B", dropping later parts;
        // a title without " - " leaves author empty and song as the whole title.
        String[] fullTrackName = title.split(" - ");
        if(fullTrackName.length>1){
            authorName = fullTrackName[0];
            songName = fullTrackName[1];
        }
        else{
            authorName = "";
            songName = title;
        }
        this.url = url;
        this.name = title;
        this.time = time;
        this.artworkURL = artworkURL;
    }

    public Track(int id, String title, String url, int seek, String artworkURL, int duration){
        // Delegates the title split and field setup, then overwrites the fields the shorter
        // constructor leaves at defaults.
        this(title, url, "Сейчас", artworkURL);
        this.seek = seek;
        this.id = id;
        this.duration = duration;
    }

    public boolean isClicked() {
        return isClicked;
    }

    public void setClicked(boolean clicked) {
        isClicked = clicked;
    }

    public int getId(){ return id; }

    public String getUrl(){
        return url;
    }

    public int getSeek(){
        return seek;
    }

    public String getArtwork() {
        return artworkURL;
    }

    public void setArtwork(String artwork) {
        this.artworkURL = artwork;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthorName(){return authorName;}

    public String getSongName(){return songName;}

    public String getTime(){
        return time;
    }

    public int getDuration(){
        return duration;
    }

}
