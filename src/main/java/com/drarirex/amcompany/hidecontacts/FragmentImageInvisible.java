/*
 * Lists the hidden directories found under the path from ManejadorGeneral.getRutaCompleta, with a
 * label shown when there are none. onCreateView finds the views and calls CargarListDirectory.
 * That method builds the list, attaches a new CustomAdapter and restores a scroll position handed
 * over through MainActivity.scrolOculto. ContarItem re-checks the label against the current
 * adapter and needs CargarListDirectory to have run first.
 */
package com.drarirex.amcompany.hidecontacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarirex.amcompany.hidecontacts.List.CustomAdapter;
import com.drarirex.amcompany.hidecontacts.List.ListDirectory;
import com.drarirex.amcompany.hidecontacts.Manejadores.ManejadorGeneral;
import com.drarirex.amcompany.hidecontacts.Objects.Directory;

import java.util.ArrayList;

public class FragmentImageInvisible extends Fragment {
    public CustomAdapter customAdapter;
    RecyclerView recyclerView;
      private TextView mListaVacia;
    ProgressBar PrgressbarImage;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image_invisible, container, false);
        try {

            mListaVacia = rootView.findViewById(R.id.sms_lista_vacia);
            recyclerView = rootView.findViewById(R.id.recyclerView);
            PrgressbarImage = rootView.findViewById(R.id.PrgressbarImage);
            // Replaced by the vertical manager set in CargarListDirectory, so the list ends up
            // vertical.
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            CargarListDirectory();
        } catch (Exception e) {

        }
        // Outside the try, so the bar is hidden even when loading the list failed.
        PrgressbarImage.setVisibility(View.INVISIBLE);
        return rootView;
    }

    public void CargarListDirectory() {
        recyclerView.setHasFixedSize(true);

        // Keeps up to 20 off-screen item views before they are recycled.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        ListDirectory listado = new ListDirectory();
        ArrayList<Directory> result = new ArrayList<Directory>();
        // The returned list, not the empty one passed in, is what the adapter shows.
        result = listado.ListarDirectoriosOculto(ManejadorGeneral.getRutaCompleta(getContext()), result, getContext());

        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        customAdapter = new CustomAdapter(getContext(), result, getActivity());
        recyclerView.setAdapter(customAdapter);
        PrgressbarImage.setVisibility(View.INVISIBLE);
         if (customAdapter.getItemCount() == 0) {
             mListaVacia.setVisibility(View.VISIBLE);
         } else {
             mListaVacia.setVisibility(View.INVISIBLE);
         }
        // scrolOculto holds the position as text and is parsed here, so it must be a whole number.
        if (MainActivity.scrolOculto != null)
            recyclerView.scrollToPosition(Integer.parseInt(MainActivity.scrolOculto));
        // Used once, so only the return from a hidden contact's details opens at that place
        MainActivity.scrolOculto = null;
    }

    /**
     * Re-reads the adapter's current count, so the label follows items added or removed after
     * loading.
     */
    public void ContarItem() {
        if (customAdapter.getItemCount() == 0) {
            mListaVacia.setVisibility(View.VISIBLE);
        } else {
            mListaVacia.setVisibility(View.INVISIBLE);
        }
    }
}
