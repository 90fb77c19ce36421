/*
 * Search-edit field tied to the Materials table, using language-dependent name and Latin-name
 * columns from Global. execute sets the table, the five barcode search columns, up to two extra
 * display columns driven by Setting and by priceField, the sort and the filter, then runs the base
 * execute on Global.conSync(). getBoxAdapter builds a MaterialsAdapter and openCard names
 * CardMaterials.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.taldavik.accapp.CardMaterials;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class MaterialsEdit extends ArbDbSearchEdit {
	public MaterialsEdit(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle);	}
	public MaterialsEdit(Context context, AttributeSet attrs) {	super(context, attrs);	}
	public MaterialsEdit(Context context) {	super(context);	}
   
    public void execute(ArbDbStyleActivity	activity) {
    	
    	tableName  			= "Materials";
        nameField	 		= Global.getFieldName();    
        latinNameField 		= Global.getFieldLatinName() ;
        
        // Barcode through Barcode5 are registered as the base class's search fields 1 to 5.
        searchField1 		= "Barcode" ;
        searchField2 		= "Barcode2" ;
        searchField3 		= "Barcode3" ;
        searchField4 		= "Barcode4" ;
        searchField5 		= "Barcode5" ;

        // Qty is added as the first extra column only when Setting.isMatWarehouseAuto is on;
        // otherwise the field is cleared.
        if (Setting.isMatWarehouseAuto) {
	        additionField1		= "Qty" ;
        } else {
	        additionField1		= "" ;
        }

        // priceField is read here, so it must be set before execute. An empty value or "Last"
        // gives no second column; any other value, for example "Price3", is used as that column
        // name.
        if (priceField.equals("") || priceField.equals("Last")) {
	        additionField2		= "" ;
        }  else {
	        additionField2		= priceField ;
        }

        orderField      	=  "Ord" ;
        isShowCode			=  Setting.isShowCode  ;
        isAutoBox			=  true ;
		whereField 			= "(IsView=1)" ;
		
		execute(activity, Global.conSync(), 0) ;

    }
    
    /**
     * Public and empty by default. Callers assign it before calling execute.
     */
    public String priceField = "" ;
	public Class<?> openCard() { return CardMaterials.class ;	}
	public ArbDbBoxAdapter getBoxAdapter(Dialog dlg, ArbDbSQL sql, String q) {
		return new MaterialsAdapter(null, dlg, sql, q,
	        		isShowCode, "", nameField, -1) ;
	}

	 public interface OnSetGuid { void onFocusChange(View v, boolean hasFocus) ; }
	 
	public void setOnSetGuid(OnFocusChangeListener listener) {
	}	   

}
