/*
 * Uses a four-function calculator as the way to register a password. The user enters an operation
 * such as 5 + 3, presses equals, then enters the same operation again to confirm it. Digits go
 * through InsertarNumeroEnText, operators through OperacionMate, and equals through Igual into
 * GuardarPrimeraClave. These share the display text, the first operand kept as text and the
 * pending operator. The first equals records the entry in the Clave fields; the second compares
 * against it and, on a match, writes the operation to the security preferences under the real or
 * the decoy key. Back and the up button either leave without saving or discard the recorded entry
 * and start over.
 */
package com.drarirex.amcompany.hidecontacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.drarirex.amcompany.hidecontacts.Activity.Configs.ConfigActivity;
import com.drarirex.amcompany.hidecontacts.Activity.Seguridad.ActivityCorreoRecuperacio;
import com.drarirex.amcompany.hidecontacts.AlertDialogs.ViewDialog;
import com.drarirex.amcompany.hidecontacts.Manejadores.ManejadorPreferences;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class Calculadora extends AppCompatActivity {
    /**
     * True right after an operator press, so the next digit starts a new number and a second
     * operator in a row only replaces the pending one.
     */
    boolean UltimoBotonFueAccion = false;
    String accion = "";
    /**
     * First operand held as display text with locale grouping and parsed again each time it is
     * used; "0" means no first operand, which makes OperacionMate skip the arithmetic and Igual
     * ignore the press.
     */
    String valorAnterior = "0";
    /**
     * Pending operator, one of "+", "-", "x", "/", or empty before any operator press. No reset
     * path in this class clears it, so after the first equals it still holds the last operator
     * until the next operator press overwrites it.
     */
    String operadorMate = "";
    boolean ledioIgual = false;


    TextView textViewNumeros;
    /**
     * True until an equals press has recorded a candidate operation, and false while that
     * candidate waits for confirmation; equals, back and home each act differently on the two
     * states.
     */
    boolean primero = true;
    /**
     * Read from preferences in onCreate; together with falso it picks whether a confirmed
     * operation is saved under the real or the decoy key.
     */
    boolean perfilReal = true;
    /**
     * The first entry's operands and operator, kept as text so the confirming entry can be
     * compared with them after both are parsed.
     */
    String valorAnteriorDeClave = "0";
    String OperadorMateDeClave = "";
    String ValorActualDeClave = "0";
    /**
     * Non-null only when the activity was started with a DesdeConfig extra; it makes every exit go
     * back to ConfigActivity instead of the recovery-mail or main screen.
     */
    String configEnvio;
    /**
     * "S" selects the decoy key; it defaults to "N" when the extra is absent.
     */
    String falso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculadora);

        textViewNumeros = findViewById(R.id.textViewNumeros);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Asks for the first operation as soon as the screen opens; the dialog button only
        // dismisses it.
        final ViewDialog alert = new ViewDialog(R.drawable.ic_warning_black_24dp, Calculadora.this, Calculadora.this, getString(R.string.RealiceOperacion));
        alert.dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dialog.dismiss();
            }
        });

        alert.showDialog();

        // A failure in this block is swallowed, and the fields keep whatever was assigned before
        // it.
        try {
            configEnvio = getIntent().getStringExtra("DesdeConfig");
            perfilReal = ManejadorPreferences.ConsultarPerfilIsReal(this);
            falso = getIntent().getStringExtra("Falso");
            if (falso == null) {
                falso = "N";
            }

        } catch (Exception e) {

        }


    }


    /**
     * Appends one digit and regroups the display. After an operator press, the display is first
     * copied into valorAnterior and then replaced by the digit. A leading 0 is replaced rather
     * than kept, a 0 pressed on a 0 display changes nothing, and nothing is appended once the
     * text, separators included, reaches 16 characters. Example in an English locale: 1,234 plus 5
     * becomes 1,2345, which the lenient parse reads as 12345 and shows as 12,345.
     */
    public void InsertarNumeroEnText(String numero) {
        try {


            if (UltimoBotonFueAccion) {
                valorAnterior = textViewNumeros.getText().toString();
                textViewNumeros.setText(numero);

            } else {


                if (textViewNumeros.getText().toString().equals("0") && !numero.equals("0")) {

                    textViewNumeros.setText(numero);

                } else {
                    if (!textViewNumeros.getText().toString().equals("0")) {
                        if (textViewNumeros.getText().length() < 16) {

                            textViewNumeros.setText(textViewNumeros.getText() + numero);
                        }
                    }


                }

            }
            // Up to ten fraction digits, using the default locale's grouping and decimal symbols,
            // which are the same ones NumberFormat.getInstance() parses back.
            DecimalFormat formatea = new DecimalFormat("###,###.##########");
            textViewNumeros.setText(formatea.format(NumberFormat.getInstance().parse(textViewNumeros.getText().toString()).doubleValue()));
            // Reached only after a successful reformat; if parsing throws, the catch leaves both
            // flags as they were.
            UltimoBotonFueAccion = false;
            ledioIgual = false;


        } catch (Exception ee) {

        }


    }

    /**
     * Each digit button passes its digit as a one-character string.
     */
    public void ButtonCero(View view) {
        InsertarNumeroEnText("0");
    }

    public void ButtonUno(View view) {
        InsertarNumeroEnText("1");
    }

    public void ButtonDos(View view) {
        InsertarNumeroEnText("2");
    }

    public void ButtonTres(View view) {

        InsertarNumeroEnText("3");


    }

    public void ButtonCuatros(View view) {
        InsertarNumeroEnText("4");
    }

    public void ButtonCincos(View view) {
        InsertarNumeroEnText("5");

    }

    public void ButtonSeis(View view) {
        InsertarNumeroEnText("6");

    }

    public void ButtonSietes(View view) {
        InsertarNumeroEnText("7");
    }

    public void ButtonOchos(View view) {
        InsertarNumeroEnText("8");
    }

    public void ButtonNueves(View view) {
        InsertarNumeroEnText("9");
    }

    /**
     * Clears the display and the first operand but keeps operadorMate, primero and the recorded
     * first entry, so a confirmation in progress survives.
     */
    public void ButtonLimpiar(View view) {
        textViewNumeros.setText("0");
        UltimoBotonFueAccion = false;
        accion = "";
        valorAnterior = "0";
        ledioIgual = false;
    }

    /**
     * Handles an operator press. If an operator is pending, the last press was a digit and the
     * first operand is non-zero, it applies that operator and shows the result. It then stores the
     * display as the new first operand and the new operator as pending. Example: 5, +, 3, +
     * computes 5 + 3, shows 8 and keeps "8" in valorAnterior with + pending.
     */
    public void OperacionMate(String Valor) {

        try {
            DecimalFormat formatea = new DecimalFormat("###,###.##########");


            // Both operands are parsed with the default locale, so grouped text such as 1,234
            // reads as 1234.
            Double ValorActual = NumberFormat.getInstance().parse(textViewNumeros.getText().toString()).doubleValue();

            Double ValorAnteriorD = NumberFormat.getInstance().parse(valorAnterior).doubleValue();
            Double resultado = 0.0;
            if (operadorMate.equals("+")) {

                if (UltimoBotonFueAccion) {

                } else {
                    if (ValorAnteriorD != 0.0) {

                        resultado = ValorAnteriorD + ValorActual;
                        // Written in the locale's format, which is what valorAnterior and the
                        // regrouping below parse.
                        textViewNumeros.setText(formatea.format(resultado));

                    }
                }


            } else if (operadorMate.equals("-")) {

                if (UltimoBotonFueAccion) {

                } else {
                    if (ValorAnteriorD != 0.0) {
                        resultado = ValorAnteriorD - ValorActual;
                        textViewNumeros.setText(formatea.format(resultado));
                    }
                }


            } else if (operadorMate.equals("x")) {
                if (UltimoBotonFueAccion) {

                } else {
                    if (ValorAnteriorD != 0.0) {
                        resultado = ValorAnteriorD * ValorActual;
                        textViewNumeros.setText(formatea.format(resultado));

                    }
                }


            } else if (operadorMate.equals("/")) {
                if (UltimoBotonFueAccion) {

                } else {
                    if (ValorAnteriorD != 0.0) {
                        resultado = ValorAnteriorD / ValorActual;
                        textViewNumeros.setText(formatea.format(resultado));
                    }
                }


            }

            // Set even when nothing was computed, so the following digit starts the second
            // operand.
            UltimoBotonFueAccion = true;
            // The display is copied before it is regrouped; both forms parse to the same number.
            valorAnterior = textViewNumeros.getText() + "";
            textViewNumeros.setText(formatea.format(NumberFormat.getInstance().parse(textViewNumeros.getText().toString()).doubleValue()));
        } catch (Exception ee) {

        }

        // Outside the try, so the operator is remembered even when parsing failed.
        operadorMate = Valor;


    }

    public void Sumar(View view) {
        OperacionMate("+");
    }

    public void Restar(View view) {
        OperacionMate("-");
    }

    public void Dividir(View view) {
        OperacionMate("/");
    }

    public void Multiplicar(View view) {
        OperacionMate("x");
    }

    /**
     * Only a non-zero first operand counts as an operation to record or confirm, so otherwise the
     * press does nothing. A display that cannot be parsed also makes the press a no-op.
     */
    public void Igual(View view) {
        try {

            Double ValorActual = NumberFormat.getInstance().parse(textViewNumeros.getText().toString()).doubleValue();
            Double ValorAnterior = NumberFormat.getInstance().parse(valorAnterior).doubleValue();

            if (ValorAnterior != 0.0) {
                GuardarPrimeraClave();
            }


        } catch (Exception ee) {

        }

    }

    /**
     * The first call records the operation and asks for it again; later calls compare the new
     * operation with the recorded one. A match saves the text of ValorActual, then the operator,
     * then ValorAnterior from their Double values, so 5 + 3 is saved as 3.0+5.0, and opens the
     * next screen. A mismatch shows an error and keeps the recorded entry for another try.
     */
    public void GuardarPrimeraClave() {
        try {
            if (primero) {
                valorAnteriorDeClave = valorAnterior;
                OperadorMateDeClave = operadorMate;
                ValorActualDeClave = textViewNumeros.getText().toString();

                final ViewDialog alert = new ViewDialog(R.drawable.ic_warning_black_24dp, Calculadora.this, Calculadora.this, getString(R.string.ConfirmeOperacion));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();
                    }
                });

                alert.showDialog();
                primero = false;
            } else {
                Double ValorActual = NumberFormat.getInstance().parse(textViewNumeros.getText().toString()).doubleValue();

                Double ValorAnterior = NumberFormat.getInstance().parse(valorAnterior).doubleValue();

                Double ValorSegundaClave = NumberFormat.getInstance().parse(ValorActualDeClave).doubleValue();

                Double ValorAnteriorSegundaClave = NumberFormat.getInstance().parse(valorAnteriorDeClave).doubleValue();


                // Compared as parsed Doubles, so 1,234 and 1234 match; the operator must be the
                // same symbol.
                if (ValorActual.equals(ValorSegundaClave) && ValorAnterior.equals(ValorAnteriorSegundaClave) && operadorMate.equals(OperadorMateDeClave)) {
                    // La operacion coincide: se guarda la clave
                    if (perfilReal && !falso.equals("S")) {
                        // Real profile: the operation is stored under variableCalculadora and
                        // variablePassConfigurable is set to "CAL".
                        ManejadorPreferences.GuardarMemoriaVirtual(getApplicationContext(), ManejadorPreferences.variableCalculadora, ValorActual + OperadorMateDeClave + ValorAnterior, ManejadorPreferences.archivoSeguridad);
                        ManejadorPreferences.GuardarMemoriaVirtual(getApplicationContext(), ManejadorPreferences.variablePassConfigurable, "CAL", ManejadorPreferences.archivoSeguridad);
                    } else {
                        // Decoy profile, or started with Falso set to "S": the operation goes
                        // under the decoy key and ModoFalsoActivo is set to "S".
                        ManejadorPreferences.GuardarMemoriaVirtual(getApplicationContext(), ManejadorPreferences.variableCalculadoraFalso, ValorActual + OperadorMateDeClave + ValorAnterior, ManejadorPreferences.archivoSeguridad);
                        ManejadorPreferences.GuardarMemoriaVirtual(Calculadora.this, "ModoFalsoActivo", "S", ManejadorPreferences.archivoSeguridad);
                    }

                    // Started from settings, so it returns there; otherwise it continues to
                    // ActivityCorreoRecuperacio marked as authorized.
                    if (configEnvio != null) {
                        this.startActivity(new Intent(getApplicationContext(), ConfigActivity.class));
                        Toast.makeText(getApplicationContext(), getString(R.string.ContrasenaRegistrada), Toast.LENGTH_LONG).show();

                    } else {
                        Intent intent = new Intent(getApplicationContext(), ActivityCorreoRecuperacio.class);
                        intent.putExtra("Autorizado", "S");
                        this.startActivity(intent);
                        Toast.makeText(getApplicationContext(), getString(R.string.ContrasenaRegistrada), Toast.LENGTH_LONG).show();
                    }


                } else {

                    final ViewDialog alert = new ViewDialog(R.drawable.ic_error_24dp, Calculadora.this, Calculadora.this, getString(R.string.OperacionNoCoincide));
                    alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dialog.dismiss();
                        }
                    });

                    alert.showDialog();
                }


            }


        } catch (Exception ee) {

        }


        // Runs after both the recording and the confirming pass, so each attempt starts from an
        // empty display.
        textViewNumeros.setText("0");
        UltimoBotonFueAccion = false;
        accion = "";
        valorAnterior = "0";
        ledioIgual = false;

    }

    /**
     * With nothing recorded, it leaves for ConfigActivity or MainActivity and reports that no
     * password was registered. With a recorded first entry, it discards that entry and asks for
     * the first operation again instead of leaving.
     */
    @Override
    public void onBackPressed() {
        if (primero) {
            if (configEnvio != null) {
                this.startActivity(new Intent(getApplicationContext(), ConfigActivity.class));
            } else {

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("Autorizado", "S");
                this.startActivity(intent);
            }


            Toast.makeText(getApplicationContext(), getString(R.string.ContrasenaNoRegistrada),
                    Toast.LENGTH_SHORT).show();
        } else {
            primero = true;
            textViewNumeros.setText("0");
            UltimoBotonFueAccion = false;
            accion = "";
            valorAnterior = "0";
            ledioIgual = false;
            valorAnteriorDeClave = "0";
            OperadorMateDeClave = "";
            ValorActualDeClave = "0";

            final ViewDialog alert = new ViewDialog(R.drawable.ic_warning_black_24dp, Calculadora.this, Calculadora.this, getString(R.string.RealiceOperacion));
            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dialog.dismiss();
                }
            });

            alert.showDialog();
        }


    }

    /**
     * The action-bar up button follows the same two paths as back and consumes the event; other
     * items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                if (primero) {
                    if (configEnvio != null) {
                        this.startActivity(new Intent(getApplicationContext(), ConfigActivity.class));
                    } else {

                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.putExtra("Autorizado", "S");
                        this.startActivity(intent);
                    }


                    Toast.makeText(getApplicationContext(), getString(R.string.ContrasenaNoRegistrada),
                            Toast.LENGTH_SHORT).show();
                } else {
                    primero = true;
                    textViewNumeros.setText("0");
                    UltimoBotonFueAccion = false;
                    accion = "";
                    valorAnterior = "0";
                    ledioIgual = false;
                    valorAnteriorDeClave = "0";
                    OperadorMateDeClave = "";
                    ValorActualDeClave = "0";

                    final ViewDialog alert = new ViewDialog(R.drawable.ic_warning_black_24dp, Calculadora.this, Calculadora.this, getString(R.string.RealiceOperacion));
                    alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dialog.dismiss();
                        }
                    });

                    alert.showDialog();
                }


                return true;


        }
        return super.onOptionsItemSelected(item);
    }


}
