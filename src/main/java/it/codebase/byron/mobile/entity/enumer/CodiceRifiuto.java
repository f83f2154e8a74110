/*
 * Enumerates waste codes, each constant pairing a descriptive text with a flag for whether that
 * waste is hazardous. Both values are set by the constructor and read through getters. Setters let
 * any caller replace them on the single shared constant, so a change made anywhere is seen by
 * every later reader.
 */
package it.codebase.byron.mobile.entity.enumer;

public enum CodiceRifiuto {
    /**
     * Each constant is named CER_ plus the six-digit code, and the second argument is true for
     * hazardous entries: CER_180202 is hazardous, while CER_150101 is not.
     */
    CER_180202("Rifiuti  legati  alle  attivita'  di   ricerca,   diagnosi, che devono essere raccolti e smaltiti applicando precauzioni particolari per evitare infezioni", true),
    CER_180103("Rifiuti  dei  reparti  di  maternita'  e  rifiuti  legati  a diagnosi, trattamento e prevenzione delle malattie negli esseri umani, che devono essere raccolti e smaltiti applicando precauzioni particolari per evitare infezioni", true),
    CER_150110("Imballaggi contenenti residui di sostanze pericolose o contaminati da tali sostanze.", true),
    CER_150111("Imballaggi metallici contenenti  matrici  solide  porose pericolose (ad esempio amianto), compresi i contenitori  a  pressione vuoti ", true),
    CER_160504("Gas in contenitori a  pressione  (compresi  gli  halon), contenenti sostanze pericolose ", true),
    CER_150101("Imballaggi in carta e cartone", false),
    CER_150102("Imballaggi in plastica", false),
    CER_150103("Imballaggi in legno", false),
    CER_150104("Imballaggi metallici", false),
    CER_150105("Imballaggi compositi", false),
    CER_150106("Imballaggi in materiali misti", false),
    CER_150107("Imballaggi in vetro", false),
    CER_200121("Tubi fluorescenti ed altri rifiuti contenenti mercurio", true),
    CER_160601("Batterie al piombo", true),
    CER_160604("Batterie alcaline (tranne 16 06 03)", false),
    CER_160214("Apparecchiature fuori uso, diverse da quelle di  cui  alle voci da 16 02 09 a 16 02 13 ", false),
    CER_160216("Componenti rimossi da apparecchiature fuori uso diversi da quelli di cui alla voce 16 02 15 ", false),
    CER_150109("Imballaggi in materia tessile", false),
    CER_160305("Rifiuti organici, contenenti sostanze pericolose", true),
    CER_150202("Assorbenti,  materiali  filtranti  (inclusi   filtri dell'olio  non   specificati   altrimenti),   stracci   e   indumenti protettivi, contaminati da sostanze pericolose", true),
    CER_150203("Assorbenti, materiali filtranti, stracci e indumenti protettivi, diversi da quelli di cui alla voce 15 02 02", false),
    CER_070413("Rifiuti solidi contenenti sostanze pericolose", true),
    CER_080318("Toner per stampa esauriti, diversi da quelli di cui alla voce 080317", false);

    /**
     * Holds the hazard flag; every constant passes one explicitly, so the false initializer is
     * always replaced by the constructor.
     */
    private boolean pericoloso = false;
    private String descrizione;


    CodiceRifiuto(String descrizione, boolean pericoloso) {
        this.descrizione = descrizione;
        this.pericoloso = pericoloso;
    }

    public String getDescrizione() {
        return descrizione;
    }

    /**
     * Replaces the description on the enum constant itself, which exists once per JVM, so all code
     * holding this constant sees the new text.
     */
    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public boolean isPericoloso() {
        return pericoloso;
    }

    /**
     * Like setDescrizione, this changes the flag for the constant everywhere until the application
     * restarts.
     */
    public void setPericoloso(boolean pericoloso) {
        this.pericoloso = pericoloso;
    }
};
