package fragments.interiorSala;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import evneLio.com.es.R;

import com.actionbarsherlock.app.SherlockFragment;

import util.Funciones;

/**
 * Requests tab of a room without staff (TipoFormularioStaff.SIN_STAFF): instead of the request
 * form it tells the guest that this place takes no requests through the app, and its owner that
 * the service can be had.
 */
public class FormularioPublicidadFragment extends SherlockFragment {

	public FormularioPublicidadFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_formulario_publicidad, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			Funciones f = Funciones.getFunciones(getActivity());
			f.setFonts(getActivity(), getView().findViewById(R.id.layoutFormularioPublicidad));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
