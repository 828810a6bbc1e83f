package zenreLin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that, once it holds text, paints its hint in small gray type at the bottom right.
 */
public class EditTextHint extends EditText  {

    private Paint paint;

    public EditTextHint(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inicializacion();

    }

    public EditTextHint(Context context, AttributeSet attrs) {
        super(context, attrs);
        inicializacion();

    }

    public EditTextHint(Context context) {
        super(context);
        inicializacion();

    }


    private void inicializacion() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GRAY);
        // Paint text size is in raw pixels, not scaled for screen density.
        paint.setTextSize(9);


    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String hint = getHint().toString();
        String texto = this.getText().toString();
        // Apostrophes in the content are rewritten as backticks. The text is set only when one is
        // there, so the redraw it causes does not set it again, and the caret stays where it was.
        if (texto.indexOf('\'') >= 0) {
            int inicio = getSelectionStart(), fin = getSelectionEnd();
            this.setText(texto.replace("'", "`"));
            setSelection(inicio, fin);
        }
        // draw the hint at the bottom right, next to the text
        int widthHint=40;
        if (hint.equals("Alias")) widthHint=24;
        if (hint.equals("Nombre")) widthHint=40;
        if (hint.equals("Apellidos")) widthHint=42;
        if (hint.equals("Email")) widthHint=29;

        // Width is estimated at 6.8 px per character: 10 characters give 68 px, so a 120 px field
        // shows "Email" (29) since 120 - 68 = 52 > 29.
        Double anchoTexto=Double.valueOf(texto.length()*6.8);
        int widthText=anchoTexto.intValue();
        boolean mostrarHint=(getWidth() - widthText > widthHint) ;


        if ((texto.length() > 0) & (mostrarHint)) canvas.drawText(hint, getWidth() -widthHint , getHeight() - 7, paint);
    }
}
