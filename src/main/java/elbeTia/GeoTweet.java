/*
 * Copies the fields of a twitter4j Status into a plain mutable holder. The rest of the app can
 * then read a tweet's id, time, author, location data, profile image URL and text without keeping
 * the Status itself. The constructor fills every field at once; the getters return the stored
 * values, and the setters replace them one at a time with no checks or links between fields. The
 * destination id, destination user and location text are not read from the status and keep fixed
 * defaults until a setter changes them.
 */
package elbeTia;

import java.util.Date;

import twitter4j.GeoLocation;
import twitter4j.Place;
import twitter4j.Status;

public class GeoTweet
{
    private long idTweet;
    private Date fecha;
    private long remiteId;
    private String remiteUser;
    private long destinoId;
    private String destinoUSer;
    private GeoLocation geolocation;
    private String location;
    private Place place;
    private String URLImagen;
    private String texto;

    /**
     * t.getUser() is dereferenced three times with no check, so the status must carry a user.
     * Geolocation and place are stored exactly as the status returns them.
     */
    public GeoTweet(Status t)
    {
        idTweet=t.getId();
        fecha=t.getCreatedAt();
        remiteId=t.getUser().getId();
        remiteUser=t.getUser().getScreenName();
        destinoId=0;
        destinoUSer="";
        geolocation=t.getGeoLocation();
        location="";
        place=t.getPlace();
        URLImagen=t.getUser().getProfileImageURL();
        texto=t.getText();
    }

    public long getIdTweet() {
        return idTweet;
    }

    public Date getFecha() {
        return fecha;
    }

    public long getRemiteId() {
        return remiteId;
    }

    public String getRemiteUser() {
        return remiteUser;
    }

    public long getDestinoId() {
        return destinoId;
    }

    public String getDestinoUSer() {
        return destinoUSer;
    }

    public GeoLocation getGeolocation() {
        return geolocation;
    }

    public String getLocation() {
        return location;
    }

    public Place getPlace() {
        return place;
    }

    public String getURLImagen() {
        return URLImagen;
    }

    public String getTexto() {
        return texto;
    }

    public void setIdTweet(long idTweet) {
        this.idTweet = idTweet;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public void setRemiteId(long remiteId) {
        this.remiteId = remiteId;
    }

    public void setRemiteUser(String remiteUser) {
        this.remiteUser = remiteUser;
    }

    public void setDestinoId(long destinoId) {
        this.destinoId = destinoId;
    }

    public void setDestinoUSer(String destinoUSer) {
        this.destinoUSer = destinoUSer;
    }

    public void setGeolocation(GeoLocation geolocation) {
        this.geolocation = geolocation;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setPlace(Place place) {
        this.place = place;
    }

    public void setURLImagen(String URLImagen) {
        this.URLImagen = URLImagen;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }
}
