/*
 * Immutable holder of one contact's name, number and image string, set once by the constructor and
 * read through the three getters.
 */
package com.drarirex.amcompany.hidecontacts.BaseDatos;

public class Contacto
{
    String Nombre;
    String Numero;
    String Image;

    public Contacto(String nombre,String numero,String image)
    {

        this.Nombre=nombre;
        this.Numero=numero;
        this.Image=image;
    }

    public String getNombre() { return Nombre; }

    public String getNumero() { return Numero; }

    public String getImage() { return Image; }
}
