/*
 * Second tutorial button screen that reports the user's choice back to whichever activity started
 * the host, through the activity result code, and then closes it.
 */
package fragments.inicial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import evneLio.com.es.R;

import util.SelectFont;

public class TutorialFragmentBotones2 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_tutorial_botones_ii, container, false);
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SelectFont.applyFont(getActivity(), getActivity().findViewById(R.id.layoutInicio), "fonts/HelveticaNeueMed.ttf");
		try {
			Button login = (Button) getView().findViewById(R.id.inicioSesion1);
			Button salir = (Button) getView().findViewById(R.id.salir1);
			Button registro = (Button) getView().findViewById(R.id.registro1);

			login.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Result code 12 stands for log in; the caller decides what to open.
					getActivity().setResult(12);
					getActivity().finish();
				}
			});

			registro.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Result code 11 stands for register.
					getActivity().setResult(11);
					getActivity().finish();
				}
			});
			salir.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// No result is set, so the caller gets the default, RESULT_CANCELED.
					getActivity().finish();
				}
			});

		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
