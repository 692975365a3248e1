/*
 * Parcelable track record passed between screens and the player. The Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them, so adding or reordering a field means
 * changing both together. islocal travels as the int 1 or 0 for the same reason.
 */
package com.velrelor.candypro.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track. id, goodsid, name and url come from the server as they are named there; the rest is
 * filled in by the screen that loads the track (book cover, speaker, book name) or, for a
 * downloaded track, by MusicUtils (data is then the local file and islocal is true).
 */
public class MusicInfo implements Parcelable {
    /**
     * Public, so callers such as BookInfoListFragment read it directly; there it is also the key
     * of the playback map.
     */
    public long id;
    /**
     * The id of the book the track belongs to; BookInfoListFragment copies it into albumId.
     */
    private int goodsid;
    /**
     * The server's track title; BookInfoListFragment copies it into musicName, which is what its
     * list displays.
     */
    private String name;
    private String url;
    /**
     * Set from id by BookInfoListFragment.
     */
    private long songId;
    private int albumId;
    private String albumName;
    private String albumData;
    private String musicName;
    private String artist;
    private int cateid;
    private String data;
    private boolean islocal;

    public MusicInfo() {
    }

    protected MusicInfo(Parcel in) {
        id = in.readLong();
        goodsid = in.readInt();
        name = in.readString();
        url = in.readString();
        songId = in.readLong();
        albumId = in.readInt();
        albumName = in.readString();
        albumData = in.readString();
        musicName = in.readString();
        artist = in.readString();
        cateid = in.readInt();
        data = in.readString();
        // Any value other than 1 reads as false.
        islocal = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(goodsid);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeLong(songId);
        dest.writeInt(albumId);
        dest.writeString(albumName);
        dest.writeString(albumData);
        dest.writeString(musicName);
        dest.writeString(artist);
        dest.writeInt(cateid);
        dest.writeString(data);
        dest.writeInt(islocal ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // 0 means the object holds no file descriptors.
        return 0;
    }

    /**
     * Required by the Parcelable contract; createFromParcel goes through the Parcel constructor
     * above.
     */
    public static final Creator<MusicInfo> CREATOR = new Creator<MusicInfo>() {
        @Override
        public MusicInfo createFromParcel(Parcel in) {
            return new MusicInfo(in);
        }

        @Override
        public MusicInfo[] newArray(int size) {
            return new MusicInfo[size];
        }
    };

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public int getGoodsid() { return goodsid; }
    public String getName() { return name; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public void setSongId(long songId) { this.songId = songId; }
    public int getAlbumId() { return albumId; }
    public void setAlbumId(int albumId) { this.albumId = albumId; }
    public String getAlbumName() { return albumName; }
    public void setAlbumName(String albumName) { this.albumName = albumName; }
    public String getAlbumData() { return albumData; }
    public void setAlbumData(String albumData) { this.albumData = albumData; }
    public String getMusicName() { return musicName; }
    public void setMusicName(String musicName) { this.musicName = musicName; }
    public String getArtist() { return artist; }
    public void setArtist(String artist) { this.artist = artist; }
    public void setCateid(int cateid) { this.cateid = cateid; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
    public boolean isLocal() { return islocal; }
    public void setLocal(boolean islocal) { this.islocal = islocal; }
}
