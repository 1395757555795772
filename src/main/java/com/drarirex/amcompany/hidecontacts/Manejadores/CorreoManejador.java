/*
 * AsyncTask that sends one plain-text recovery email. onPreExecute shows the progress bar, and
 * doInBackground builds a JavaMail session from string resources and sends the message.
 * onPostExecute hides the bar and either enables PIN entry on OlvidoPassActivity or shows a
 * failure alert. The outcome crosses from the worker thread to the UI thread only as the Boolean
 * result.
 */
package com.drarirex.amcompany.hidecontacts.Manejadores;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.drarirex.amcompany.hidecontacts.Activity.Configs.OlvidoPassActivity;
import com.drarirex.amcompany.hidecontacts.R;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Mails the recovery pin off the UI thread. The SMTP server is the setting in res/values/smtp.xml;
 * credentials are used only when smtp_user is set.
 */
public class CorreoManejador extends AsyncTask<Void, Void, Boolean> {

    /**
     * Recipient text for InternetAddress.parse, which accepts a comma-separated list of addresses.
     */
    String correo;
    String pin;
    Context context;
    ProgressBar bar;
    Activity activity;

    public CorreoManejador(String correo, String pin, Context context, ProgressBar bar, Activity activity) {
        this.correo = correo;
        this.pin = pin;
        this.context = context;
        this.bar = bar;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        bar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            Properties propiedades = new Properties();
            propiedades.put("mail.smtp.host", context.getString(R.string.smtp_host));
            propiedades.put("mail.smtp.port", context.getString(R.string.smtp_port));
            final String usuario = context.getString(R.string.smtp_user);
            Authenticator autenticador = null;
            if (usuario.length() > 0) {
                propiedades.put("mail.smtp.auth", "true");
                autenticador = new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        // The password is read only when the session asks for authentication.
                        return new PasswordAuthentication(usuario, context.getString(R.string.smtp_password));
                    }
                };
            }
            Session session = Session.getInstance(propiedades, autenticador);
            MimeMessage mensaje = new MimeMessage(session);
            mensaje.setFrom(new InternetAddress(context.getString(R.string.smtp_from)));
            mensaje.setRecipients(Message.RecipientType.TO, InternetAddress.parse(correo));
            mensaje.setSubject(context.getString(R.string.CorreoAsunto));
            // CorreoTexto is a format string, and the pin fills its placeholder.
            mensaje.setText(context.getString(R.string.CorreoTexto, pin));
            // Transport.send connects, sends and closes in one call, and throws on failure.
            Transport.send(mensaje);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean enviado) {
        bar.setVisibility(View.INVISIBLE);
        if (enviado) {
            // Only a sent mail lets the user go on to type the received pin.
            OlvidoPassActivity.ActivarPoderInsertarPin();
        } else {
            ManejadorGeneral.AlertDialogAviso(activity, context.getString(R.string.CorreoNoEnviado), R.drawable.ic_error_24dp, context);
        }
    }
}
