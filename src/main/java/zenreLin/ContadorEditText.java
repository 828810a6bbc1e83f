/*
 * EditText that draws in its top-right corner how many of 140 byte units remain, counting
 * characters 0x20 to 0x7F as 1 and all others, including newlines, as 6; the count turns red at 10
 * or fewer, and at zero the length filter is pinned to the current length.
 */
package zenreLin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

public class ContadorEditText extends EditText{

	private Paint pincel;

	public ContadorEditText(Context context, AttributeSet attrs, int defStyle)
	{
	    super(context, attrs, defStyle);
	    inicializacion();
	}
	 
	public ContadorEditText(Context context, AttributeSet attrs)
	{
	    super(context, attrs);
	    inicializacion();  
	}
	 
	public ContadorEditText(Context context)
	{    
	   super(context);
	   inicializacion();    
	}
	 
	private void inicializacion()
	{
	    pincel = new Paint(Paint.ANTI_ALIAS_FLAG);
	    pincel.setColor(Color.BLACK);
	    pincel.setTextSize(23);
	}
	 
	@Override
	public void onDraw(Canvas canvas)
	{
	    super.onDraw(canvas);
	    //7bit    --> 1 byte/caracter
	    //Unicode --> 6 bytes/caracter

	    String m = getText().toString();
	    
	    int numBytes = 0;
	    //por cada caracter que se reconozca como unicode se cuentan 6 bytes
	    for (int i = 0;  i < m.length();  i++)
	    {
	        char c = m.charAt(i);
	        
	        // For "Hola ñ", the five ASCII characters including the space count 5 and ñ counts 6,
	        // so 11 bytes are used and 129 is shown.
	        if ((c >= 0x20) && (c <= 0x7f))
	        {
	            numBytes++;
	        }else{
	            numBytes+=5;
	            numBytes++;
	        }
	    }
	    InputFilter[] FilterArray = new InputFilter[1];
	    int total = 140-numBytes;
	    if (total <= 0) 
	    {
	    	total = 0;
	    	// Caps input at the current character count so nothing more can be typed while
	    	// deletions still work.
	    	FilterArray[0] = new InputFilter.LengthFilter(m.length());
	    }else{
		    FilterArray[0] = new InputFilter.LengthFilter(140);
	    }

	    setFilters(FilterArray);

	    if ((total <= 10))
	    {
	        pincel.setColor(Color.RED);
	    }else{
	    	pincel.setColor(Color.BLACK);
	    }

	    // Drawn 50 pixels from the right edge with its baseline 30 pixels from the top.
	    canvas.drawText("" + total, getWidth()-50,30,pincel);
	}


}
