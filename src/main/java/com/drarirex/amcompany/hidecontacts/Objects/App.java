/*
 * Holds three strings, a name, a link and an image reference, set once by the constructor and
 * readable only through getters.
 */
package com.drarirex.amcompany.hidecontacts.Objects;

public class App {

    private String nombre;
    private String url;
    private String image;

    public App(String nombre, String url, String image)
    {
        this.nombre = nombre;
        this.url = url;
        this.image = image;
    }

    public String getNombre() { return this.nombre; }
    public String getUrl() { return this.url; }
    public String getImage() { return this.image; }
}
