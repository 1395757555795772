/*
 * Fragment for the visible-contacts tab. Creating its view starts a load, and MainActivity can
 * call CargarListDirectory again to reload it. Each load shows the progress bar and passes the
 * list, context, bar and activity to a new MiTareaAsincrona. getCustomAdapter then gives
 * MainActivity the adapter to filter.
 */
package com.drarirex.amcompany.hidecontacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drarirex.amcompany.hidecontacts.List.CustomAdapter;
import com.drarirex.amcompany.hidecontacts.Manejadores.MiTareaAsincrona;

/**
 * Lists the phone's contacts. MiTareaAsincrona reads them off the UI thread and sets the adapter.
 */
public class FragmentImageVisible extends Fragment {

    RecyclerView recyclerView;
    ProgressBar PrgressbarImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image_visible, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        PrgressbarImage = rootView.findViewById(R.id.PrgressbarImage);
        CargarListDirectory();
        return rootView;
    }

    /**
     * Touches the progress bar, so it needs the view created; MainActivity checks getView() before
     * calling it. Each call starts a separate task.
     */
    public void CargarListDirectory() {
        PrgressbarImage.setVisibility(View.VISIBLE);
        new MiTareaAsincrona(recyclerView, getContext(), PrgressbarImage, getActivity()).execute();
    }

    /**
     * Null until the view exists and MiTareaAsincrona has set the adapter.
     */
    public CustomAdapter getCustomAdapter() {
        // The cast assumes the adapter set on this list is a CustomAdapter.
        return recyclerView == null ? null : (CustomAdapter) recyclerView.getAdapter();
    }
}
