/*
 * Records a stock movement between warehouses and vehicles, or for internal use, and sends it
 * through ScaricaProdottoAsync. onCreate looks up the views and builds the data in initComponents,
 * then attaccaMetodi hooks up the date label and the two buttons. The type spinner drives
 * cambiaVisibilita, which shows the matching source and destination rows and points from and to at
 * their spinners; salva reads those later. Lines are added through a dialog where an item is
 * picked by autocomplete or by a scan that returns through onActivityResult. Both paths share
 * beneSelezionato, and the lines collect in movimentoMagazzino, whose list the ListView shows.
 */
package it.codebase.byron.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import it.codebase.byron.mobile.adapters.BeneAdapterMov;
import it.codebase.byron.mobile.adapters.MagAutAdapter;
import it.codebase.byron.mobile.adapters.ProdottoScaricatoAdapter;
import it.codebase.byron.mobile.database.DbAttrezzature;
import it.codebase.byron.mobile.database.DbAutomezzo;
import it.codebase.byron.mobile.database.DbMagazzino;
import it.codebase.byron.mobile.database.DbProdotti;
import it.codebase.byron.mobile.entity.Attrezzatura;
import it.codebase.byron.mobile.entity.Automezzo;
import it.codebase.byron.mobile.entity.Bene;
import it.codebase.byron.mobile.entity.MagAut;
import it.codebase.byron.mobile.entity.Magazzino;
import it.codebase.byron.mobile.entity.MovimentoMagazzino;
import it.codebase.byron.mobile.entity.Prodotto;
import it.codebase.byron.mobile.entity.ProdottoScarico;
import it.codebase.byron.mobile.util.ActivityMtt;
import it.codebase.byron.mobile.util.BarcodeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class MovMagazzino extends ActivityMtt {

    private TextView txtData;
    private DatePicker calendario;
    /**
     * Date of the movement; it starts as now, is replaced whenever the picker changes, and is
     * copied into movimentoMagazzino's load date each time.
     */
    private Date data;
    private LinearLayout daMagazzinoLinear;
    private LinearLayout aMagazzinoLinear;
    private LinearLayout daAutomezzoLinear;
    private LinearLayout aAutomezzoLinear;
    private Spinner daMagazzino;
    private Spinner aMagazzino;
    private Spinner daAutomezzo;
    private Spinner aAutomezzo;
    private Button salva;
    private ListView prodottiLv;
    private Button scarica;
    /**
     * Movement being built; its product list is the one ProdottoScaricatoAdapter shows and the
     * long-press handler edits, so each change goes through this object and then
     * ricaricaListViewProdotti.
     */
    private MovimentoMagazzino movimentoMagazzino;
    private Spinner tipo;
    /**
     * Point at one of the four source or destination spinners; assigned only in cambiaVisibilita
     * and read in salva.
     */
    private Spinner from;
    private Spinner to;
    /**
     * Labels of the movement types, set in initComponents; the chosen type is found by comparing
     * the selected spinner text with these, so the labels must stay distinct.
     */
    private String MAG_TO_AUT = null;
    private String MAG_TO_MAG = null;
    private String AUTO_TO_MAG = null;
    private String AUTO_TO_AUTO = null;
    private String USO_INTERNO = null;
    private String[] tipologie = null;
    /**
     * Item chosen for the line being added, set by the autocomplete or by a scan, and cleared when
     * the dialog opens and after a line is added.
     */
    private Bene beneSelezionato;
    private static final int ACTIVITY_BARCODE = 100;
    /**
     * Autocomplete of the open add dialog, kept so a scan result arriving in onActivityResult can
     * write the found item's description into it; it is null after a line is added.
     */
    AutoCompleteTextView autoCompleteTextViewDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mov_magazzino);
        initComponents();
        // Must run after initComponents, since the listeners are attached to views it looks up.
        attaccaMetodi();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        //CONTROLLARE SE CI STA CALLBACK
        //CONTROLLAR SE RESULTCODE OK
        if (resultCode == RESULT_OK && requestCode == ACTIVITY_BARCODE) {


            Log.e("DEBUG", "LEGGO DATA CAAAAAAA"+intent);

            if (intent == null) {
                return;
            }

            Bundle bundle = intent.getExtras();
            //VISUALZZO EVENTUALI PROBLEMI
            for (String key : bundle.keySet()) {
                Log.e("DEBUG", key);
            }

            String lastScannedText = intent.getStringExtra("SCAN_RESULT");
            intent.getStringExtra("SCAN_RESULT_FORMAT");

            // The raw scan text is normalised by BarcodeUtils before it is used as the EAN lookup
            // key.
            String ean = BarcodeUtils.parserizzaBarcode(lastScannedText);

            DbProdotti dbProdotti = new DbProdotti(this);
            DbAttrezzature dbAttrezzature = new DbAttrezzature(this);

            //FIND PRODCUT EAN
            Prodotto p = dbProdotti.selectByEan(ean);
            if (p != null) {
                beneSelezionato = p;
            }

            //FIND EAN EQUIPMENT
            if (p == null) {
                Attrezzatura a = dbAttrezzature.selectByEan(ean);
                if (a != null) {
                    beneSelezionato = a;

                }
            }

            // Only the description text is updated; the quantity hint is set only by the
            // autocomplete click handler.
            if (beneSelezionato != null) {
                autoCompleteTextViewDialog.setText(beneSelezionato.getDescrizione());
            }



        }

    }

    private void attaccaMetodi() {
        txtData.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the date label swaps it for the picker; the picker's change listener
                // swaps them back.
                calendario.setVisibility(View.VISIBLE);
                txtData.setVisibility(View.GONE);
            }
        });

        salva.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                salva();
            }
        });

        scarica.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scarica();
            }
        });
    }

    /**
     * Opens the scanner screen; its result comes back in onActivityResult under ACTIVITY_BARCODE.
     */
    private void qrcode() {
        Intent intent = new Intent(this, QrScanner.class);
        startActivityForResult(intent, ACTIVITY_BARCODE);
    }

    /**
     * Shows the dialog for adding one line: pick a product or equipment item, enter a quantity,
     * confirm. The chosen item is held in a field rather than a local variable, so a scan result
     * can fill it too.
     */
    private void scarica() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MovMagazzino.this);
        beneSelezionato = null;
        View inflate = getLayoutInflater().inflate(R.layout.dialog_scarico, null);
        builder.setView(inflate);

        final EditText qty = (EditText) inflate.findViewById(R.id.qty);
        ImageView qrcode = (ImageView) inflate.findViewById(R.id.qrcode);

        //ATTIVA MAPPATURA DEL QRCODE/BARCODE
        qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qrcode();
            }
        });

        final AutoCompleteTextView autoComplete = (AutoCompleteTextView) inflate.findViewById(R.id.autoComplete);
        autoCompleteTextViewDialog = autoComplete;

        DbAttrezzature dbAttrezzature = new DbAttrezzature(this);
        final LinkedList<Attrezzatura> attrezzatures = dbAttrezzature.selectAll();

        DbProdotti dbProdotti = new DbProdotti(this);
        final LinkedList<Prodotto> prodottos = dbProdotti.selectAll();

        //CONCATENATO LE RICERCHE DI PRODOTTO E ATTREZZATURE
        final ArrayList<Bene> beneList = new ArrayList<Bene>();
        beneList.addAll(prodottos);
        beneList.addAll(attrezzatures);


        autoComplete.setAdapter(new BeneAdapterMov(this, -1, beneList));
        autoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //PRENDO IL RIFERMIENTO DELL'OGGETTO SELEZIONATO
                beneSelezionato = beneList.get(i);
                // Shows the item's unit of measure as the quantity hint.
                qty.setHint(beneSelezionato.getUnita_di_misura().name());
            }
        });

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // The dialog spans the full screen width and half its height; on a 1080x1920 display that
        // is 1080x960 pixels.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        alertDialog.getWindow().setLayout(width, height * 50 / 100);

        Button scarica = (Button) inflate.findViewById(R.id.scarica);
        scarica.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Nothing is added until an item has been picked or scanned.
                if (beneSelezionato == null) {
                    return;
                }
                // Only the item id and the quantity are stored in the line.
                ProdottoScarico p = new ProdottoScarico();
                p.setId(beneSelezionato.getId());
                // The quantity must parse with Double.parseDouble, so a decimal comma such as 2,5
                // fails and the dialog stays open with a toast, while 2.5 works.
                try {
                    p.setQuantita(Double.parseDouble(qty.getText().toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MovMagazzino.this, "Formato numero non valido, usa il punto invece della virgola", Toast.LENGTH_LONG).show();
                    return;
                }

                // Clearing the selection and the dialog reference stops a later scan from writing
                // into this closed dialog.
                beneSelezionato = null;
                movimentoMagazzino.getProdotti().add(p);
                ricaricaListViewProdotti();
                autoCompleteTextViewDialog = null;
                alertDialog.dismiss();

            }
        });
    }

    /**
     * Rebuilds the adapter from the movement's current list and reattaches the long-press delete
     * handler; it is called after each add and each delete.
     */
    private void ricaricaListViewProdotti() {
        ProdottoScaricatoAdapter adapter = new ProdottoScaricatoAdapter(this, -1, movimentoMagazzino.getProdotti());
        prodottiLv.setAdapter(adapter);
        prodottiLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int index, final long id) {

                new AlertDialog.Builder(MovMagazzino.this).setMessage("Vuoi eliminare questo scarico?").setPositiveButton("Si", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        ProdottoScarico remove = null;
                        // Finds the first line whose id equals the row id the adapter reports for
                        // the pressed row, then removes it and redraws the list.
                        for (ProdottoScarico p : movimentoMagazzino.getProdotti()) {
                            if (p.getId().equals(id)) {
                                remove = p;
                                break;
                            }
                        }

                        movimentoMagazzino.getProdotti().remove(remove);
                        ricaricaListViewProdotti();
                    }
                }).setNegativeButton("No", null).show();

                // Returning true consumes the long press so no normal click follows it.
                return true;
            }
        });
    }

    /**
     * Returns true when the active network is connected or connecting, and false when there is no
     * active network.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Fills in the movement's type code and endpoints from the current selection and hands it to
     * ScaricaProdottoAsync; nothing is sent while offline.
     */
    private void salva() {
        if (!isOnline()) {
            Toast.makeText(this, "Nessuna connessione a internet", Toast.LENGTH_LONG).show();
            return;
        }
        // Type codes are 0 warehouse to vehicle, 1 vehicle to warehouse, 2 vehicle to vehicle, 3
        // warehouse to warehouse and 4 internal use; they do not follow the order of the tipologie
        // array. The ids are the selected item ids of the spinners that from and to point at.
        if (tipo.getSelectedItem().toString().equals(MAG_TO_AUT)) {
            movimentoMagazzino.setTipo(0);
            movimentoMagazzino.setDaMagazzino(from.getSelectedItemId());
            movimentoMagazzino.setaAutomezzo(to.getSelectedItemId());
        }
        if (tipo.getSelectedItem().toString().equals(AUTO_TO_MAG)) {
            movimentoMagazzino.setTipo(1);
            movimentoMagazzino.setDaAutomezzo(from.getSelectedItemId());
            movimentoMagazzino.setaMagazzino(to.getSelectedItemId());
        }
        if (tipo.getSelectedItem().toString().equals(AUTO_TO_AUTO)) {
            movimentoMagazzino.setTipo(2);
            movimentoMagazzino.setDaAutomezzo(from.getSelectedItemId());
            movimentoMagazzino.setaAutomezzo(to.getSelectedItemId());
        }
        if (tipo.getSelectedItem().toString().equals(MAG_TO_MAG)) {
            movimentoMagazzino.setTipo(3);
            movimentoMagazzino.setDaMagazzino(from.getSelectedItemId());
            movimentoMagazzino.setaMagazzino(to.getSelectedItemId());
        }

        // Internal use sets no source or destination.
        if (tipo.getSelectedItem().toString().equals(USO_INTERNO)) {
            movimentoMagazzino.setTipo(4);
        }

        new ScaricaProdottoAsync(this, movimentoMagazzino).execute();
    }

    /**
     * Looks up the views, creates the movement with today's date, and fills the type spinner and
     * the four endpoint spinners.
     */
    private void initComponents() {
        data = new Date();
        txtData = (TextView) findViewById(R.id.txtData);
        calendario = (DatePicker) findViewById(R.id.calendario);
        daMagazzinoLinear = (LinearLayout) findViewById(R.id.da_magazzino);
        aMagazzinoLinear = (LinearLayout) findViewById(R.id.a_magazzino);
        daAutomezzoLinear = (LinearLayout) findViewById(R.id.da_automezzo);
        aAutomezzoLinear = (LinearLayout) findViewById(R.id.a_automezzo);
        daMagazzino = (Spinner) findViewById(R.id.magazzinoDa);
        aMagazzino = (Spinner) findViewById(R.id.magazzinoA);
        daAutomezzo = (Spinner) findViewById(R.id.automezzoDa);
        aAutomezzo = (Spinner) findViewById(R.id.automezzoA);
        salva = (Button) findViewById(R.id.salva);
        prodottiLv = (ListView) findViewById(R.id.prodottiLv);
        scarica = (Button) findViewById(R.id.scarica);

        movimentoMagazzino = new MovimentoMagazzino();
        movimentoMagazzino.setDataCarico(data.getTime());
        tipo = (Spinner) findViewById(R.id.tipo);
        MAG_TO_AUT = getResources().getString(R.string.da_mag_to_aut);
        MAG_TO_MAG = getResources().getString(R.string.da_mag_to_mag);
        AUTO_TO_MAG = getResources().getString(R.string.da_aut_to_mag);
        AUTO_TO_AUTO = getResources().getString(R.string.da_aut_to_aut);
        // Unlike the other labels, this one is a literal rather than a resource.
        USO_INTERNO = "Uso interno";
        tipologie = new String[] { MAG_TO_AUT, MAG_TO_MAG, AUTO_TO_MAG, AUTO_TO_AUTO, USO_INTERNO };
        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        final Calendar c = Calendar.getInstance();
        c.setTime(data);
        txtData.setText(sdf.format(data));
        // Calendar months are zero-based, as DatePicker expects, so the value passes straight
        // through; picking a date also hides the picker and updates the movement's date.
        calendario.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker arg0, int year, int month, int day) {
                c.set(Calendar.DAY_OF_MONTH, day);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.YEAR, year);
                data = c.getTime();
                txtData.setText(sdf.format(data));
                movimentoMagazzino.setDataCarico(data.getTime());
                calendario.setVisibility(View.GONE);
                txtData.setVisibility(View.VISIBLE);
            }
        });

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tipologie);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tipo.setAdapter(adapter);
        // Each selection reruns cambiaVisibilita, which also retargets from and to.
        tipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                cambiaVisibilita(tipo.getItemAtPosition(arg2));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        List<Magazzino> magazzini = new DbMagazzino(this).selectAll();

        // Widened to MagAut so warehouses and vehicles can share MagAutAdapter; both warehouse
        // spinners share one list, as do both vehicle spinners.
        List<MagAut> magazziniMagAut = new ArrayList<MagAut>();
        magazziniMagAut.addAll(magazzini);

        // Logs each warehouse description for debugging.
        for (MagAut m : magazziniMagAut) {
            Log.e("DEBUG", m.getDescrizione());
        }

        List<Automezzo> automezzi = new DbAutomezzo(this).selectAll();

        List<MagAut> automezziMagAut = new ArrayList<MagAut>();
        automezziMagAut.addAll(automezzi);

        MagAutAdapter magazzino1 = new MagAutAdapter(this, -1, magazziniMagAut);
        MagAutAdapter magazzino2 = new MagAutAdapter(this, -1, magazziniMagAut);
        MagAutAdapter automezzo1 = new MagAutAdapter(this, -1, automezziMagAut);
        MagAutAdapter automezzo2 = new MagAutAdapter(this, -1, automezziMagAut);

        daMagazzino.setAdapter(magazzino1);
        aMagazzino.setAdapter(magazzino2);

        daAutomezzo.setAdapter(automezzo1);
        aAutomezzo.setAdapter(automezzo2);

    }

    /**
     * Hides all four endpoint rows, then shows the source and destination pair for the type and
     * points from and to at their spinners. Internal use, or any other label, leaves every row
     * hidden and from and to unchanged.
     */
    private void cambiaVisibilita(Object arg) {
        String tipologia = arg + "";

        daMagazzinoLinear.setVisibility(View.GONE);
        daAutomezzoLinear.setVisibility(View.GONE);
        aMagazzinoLinear.setVisibility(View.GONE);
        aAutomezzoLinear.setVisibility(View.GONE);
        if (tipologia.equals(MAG_TO_AUT)) {
            daMagazzinoLinear.setVisibility(View.VISIBLE);
            aAutomezzoLinear.setVisibility(View.VISIBLE);
            from = daMagazzino;
            to = aAutomezzo;
        } else if (tipologia.equals(MAG_TO_MAG)) {
            daMagazzinoLinear.setVisibility(View.VISIBLE);
            aMagazzinoLinear.setVisibility(View.VISIBLE);
            from = daMagazzino;
            to = aMagazzino;
        } else if (tipologia.equals(AUTO_TO_AUTO)) {
            daAutomezzoLinear.setVisibility(View.VISIBLE);
            aAutomezzoLinear.setVisibility(View.VISIBLE);
            from = daAutomezzo;
            to = aAutomezzo;
        } else if (tipologia.equals(AUTO_TO_MAG)) {
            daAutomezzoLinear.setVisibility(View.VISIBLE);
            aMagazzinoLinear.setVisibility(View.VISIBLE);
            from = daAutomezzo;
            to = aMagazzino;
        }
    }
}
