/*
 * Serializable, mutable record for one entry holding a name, image, number, path, numeric id, a
 * hidden flag and an original position. Each value is set and read through simple accessors.
 */
package com.drarirex.amcompany.hidecontacts.Objects;

import java.io.Serializable;

public class Directory implements Serializable {
    private String nombre;
    private String imagen;
    private String numero;
    private String ruta;
    private int id;
    /**
     * Defaults to false until setOculto changes it.
     */
    private boolean oculto;
    /**
     * Stays -1 until setPosicionOriginal is called, so a negative value means no position has been
     * recorded.
     */
    private int posicionOriginal = -1;

    public void setPosicionOriginal(int posicionOriginal){this.posicionOriginal = posicionOriginal;}
    public void setImagen (String imagen){ this.imagen = imagen; }
    public void setNombre (String nombre){ this.nombre = nombre; }
    /**
     * The literal text "null" is stored as an empty string. A null argument throws
     * NullPointerException.
     */
    public void setNumero (String numero){ this.numero = numero.equals("null") ? "" : numero; }
    public void setRuta (String ruta){ this.ruta = ruta; }
    public void setID (int id){ this.id = id; }
    public void setOculto (boolean oculto){ this.oculto = oculto; }

    public String getNombre(){ return this.nombre; }
    public String getImagen(){ return this.imagen; }
    /**
     * Returns null if setNumero was never called.
     */
    public String getNumero(){ return this.numero; }
    public String getruta(){ return this.ruta; }
    public boolean getOculto(){return this.oculto; }
    public int getId(){return this.id; }
    public int getPosicionOriginal() { return posicionOriginal; }

}
