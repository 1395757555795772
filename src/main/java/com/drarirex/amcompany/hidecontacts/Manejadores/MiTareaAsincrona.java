/*
 * Scans the external storage root for directories on a background thread, then shows them in the
 * given RecyclerView and hides the progress bar on the UI thread. doInBackground fills the
 * directories field through CargarListDirectory, and onPostExecute reads it afterwards. AsyncTask
 * runs the two in that order, so the list is complete by the time the adapter is built.
 */
package com.drarirex.amcompany.hidecontacts.Manejadores;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarirex.amcompany.hidecontacts.List.CustomAdapter;
import com.drarirex.amcompany.hidecontacts.List.ListDirectory;
import com.drarirex.amcompany.hidecontacts.Objects.Directory;

import java.util.ArrayList;

public class MiTareaAsincrona extends AsyncTask<Void, Integer, Boolean> {
    RecyclerView recyclerView;
    Context myCont;
    ProgressBar PrgressbarImage;
    Activity activity;
    /**
     * Starts empty and is replaced, not appended to, by CargarListDirectory.
     */
    ArrayList<Directory> directories = new ArrayList<>();
    ListDirectory listDirectory;


    public MiTareaAsincrona(RecyclerView recyclerView, Context myCont, ProgressBar progressBar, Activity activity) {
        this.recyclerView = recyclerView;
        this.myCont = myCont;
        this.PrgressbarImage = progressBar;
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        CargarListDirectory();
        return true;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the UI thread, so views can be set up here.
        LinearLayoutManager layoutManager = new LinearLayoutManager(myCont, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        CustomAdapter adapter = new CustomAdapter(myCont, directories, activity);
        recyclerView.setAdapter(adapter);
        // Only hides the bar; nothing in this class makes it visible.
        PrgressbarImage.setVisibility(View.INVISIBLE);
    }


    @Override
    protected void onCancelled() {

    }

    /**
     * Runs on the worker thread through doInBackground, so it must not touch views.
     */
    public void CargarListDirectory(){
        listDirectory = new ListDirectory();
        directories = listDirectory.ListarDirectoriosAgenda(Environment.getExternalStorageDirectory().getAbsolutePath(), myCont);
    }

}
