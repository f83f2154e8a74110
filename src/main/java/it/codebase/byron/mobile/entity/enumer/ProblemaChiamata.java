/*
 * Enumerates the pests, animals and other problems a service call can report, each declared with a
 * descriptive text. getValue obtains the displayed label from ByronMobile.get using the constant's
 * name. isRoditori picks out the rodent constants, and fromValue inverts getValue into a map from
 * label to constant. Because fromValue calls getValue while it builds the map, its keys are
 * whatever ByronMobile.get returns at that moment.
 */
package it.codebase.byron.mobile.entity.enumer;

import it.codebase.byron.mobile.ByronMobile;

import java.util.HashMap;
import java.util.Map;

public enum ProblemaChiamata {

    /**
     * Each constant name doubles as the key getValue passes to ByronMobile.get. Renaming a
     * constant such as Mus_Musculus therefore changes the label looked up, as well as what valueOf
     * accepts.
     */
    Acari("Acari"),
    Blattella_Germanica("Fochista (Blattella germanica)"),
    Blatta_Orientalis("Blatta nera (Blatta orientalis )"),
    Cimice_dei_letti("Cimice dei letti (Cimex lectularius) "),
    Coleotteri("Coleotteri"),
    Formiche("Formiche (Formicidae)"),
    Infestanti_dei_cereali("Infestanti dei cereali"),
    Insetti_volanti("Insetti volanti"),
    Insetti_striscianti("Insetti striscianti"),
    Mosche("Mosca (Musca spp.)"),
    Mus_Musculus("Topo domestico (Mus musculus domesticus)"),
    Periplaneta_Americana("Periplaneta o Blatta rossa (Periplaneta americana)"),
    Pulci("Pulci (Pulex spp. )"),
    Rattus_Norvegicus("Ratto delle chiaviche (Rattus norvegico)"),
    Rattus_Rattus("Ratto nero (Rattus rattus)"),
    Vespe("Vespe"),
    Zanzare("Zanzare (Culicidae)"),
    Zecche("Zecche"),
    Altro("Altro"),
    /**
     * Roditori is the generic rodent entry, and isRoditori groups it with the three rodent species
     * declared above.
     */
    Roditori("Roditori"),

    Sitophilus_Granarius("Sitophilus granarius (Punteruolo del grano)"),
    Sitophilus_Oryzae("Sitophilus oryzae  (Punteruolo del riso)"),
    Cappuccino_dei_cereali("Cappuccino dei cereali (Ryzophertha dominica)"),
    Tribolio("Tribolio (Tribolium spp.)"),
    Silvano("Silvano (Oryzaephilus spp.)"),
    Criptolestes("Criptoleste(Cryptolestes spp.)"),
    Tenebroides_Mauritanicus("Struggigrano (Tenebroides mauritanicus)"),
    Anobio_del_tabacco("Anobio del tabacco (Lasioderma serricorne)"),
    Tignola_fasciata("Tignola fasciata (Plodia interpunctella)"),
    Ephesthia_Kuehniella("Tignole delle derrate (Ephestia spp.)"),
    Liposcelis_Strisciante("Pidocchio dei cereali (Liposcelis strisciante)"),
    Moscone_Verde("Moscone Verde (Lucilla spp.)"),
    Moscone_Blu("Moscone Blu (Calliphora spp.)"),
    Moscone_della_carne("Moscone della carne (Sarcophaga spp.)"),
    Pesciolino_d_argento("Pesciolino d'argento (Lepisma saccharina)"),
    Termobia_o_pesciolino_d_argento("Termobia o pesciolino d'argento (Thermobia domestica )"),
    Forbicina("Forbicina (Forficula auricularia )"),
    Supella("Supella (Supella longipalpa)"),
    Balla_egiziana("Balla egiziana (Polyphaga aegyptiaca)"),

    Falsa_tignola_del_grano("Falsa tignola del grano (Nemapogon granellus)"),
    Tignola_del_grano("Tignola del grano (Sitotroga cerealella)"),
    Piralide_della_farina("Piralide della farina (Pyralis farinalis)"),
    Anobio_del_pane("Anobio del pane (Stegobium paniceum)"),
    Punteruolo("Punteruolo (Sitophilus spp.)"),
    Tifea_o_Coleottero_peloso_dei_funghi("Tifea o Coleottero peloso dei funghi (Typhaea stercorea)"),
    Tenebrio_mugnaio("Tenebrio mugnaio (Tenebrio molitor )"),
    Dermestidi("Dermestidi (Dermestidae)"),
    Mosca_del_formaggio("Mosca del formaggio (Piophila casei )"),
    Moscerini("Moscerini (Drosophila spp. )"),
    Psocotteri("Psocotteri (Psocoptera)"),

    Processionaria_del_pino("Processionaria del pino (Thaumetopoea pityocampa )"),
    Processionaria_delle_querce("Processionaria delle querce (Thaumetopoea processionea)"),
    Cameraria("Cameraria (Cameraria ohridella)"),
    Castnide_delle_palme("Castnide delle palme (Paysandisia archon)"),
    Punteruolo_rosso_delle_palme("Punteruolo rosso delle palme (Rhynchophorus ferrugineus)"),
    Tingide_del_platano("Tingide del platano (Corythucha ciliata)"),
    Cocciniglia_del_leccio_Kermes("Cocciniglia del leccio (Kermes vermilio)"),
    Cocciniglia_del_leccio_Nidularia("Cocciniglia del leccio (Nidularia pulvinata)"),
    Termite_lucifuga("Termite lucifuga (Reticulitermes lucifugus)"),
    Termite_indiana("Termite indiana (Cryptotermes brevis)"),
    Termite_dal_collo_giallo("Termite dal collo giallo (Calotermes flavicollis)"),
    Tignole("Tignole (Tineidae)"),
    Tarlo_del_legno("Tarlo del legno (Anobium spp.)"),
    Capricorno("Capricorno delle case (Hylotrupes bajulus)"),
    Dermestide("Dermestide (Dermestes spp.)"),
    Pidocchi("Pidocchi (Pediculus spp.)"),
    Piattola("Piattola (Phthirus pubis )"),
    Pappataccio("Pappataccio (Phlebotomus papataci )"),
    Piccione("Piccione (Columba livia)"),
    Storno("Storno (Sturnus vulgaris)"),
    Ditteri("Ditteri"),
    Lepidotteri("Lepidotteri"),

    Grillo("Grillo (Gryllidae spp)"),
    Carabidi("Carabidi (Carabidae spp)"),
    Sauri("Sauri"),
    Formica_faraone("Formica faraone (Monomorium pharaonis)"),
    Rizzaculo_o_codera("Rizzaculo Codera (Cremastogaster scutellaris)"),
    Camponotus("Camponotus spp."),
    Formica_argentina("Formica argentina (Iridomyrmex humilis)"),
    Formica_nera("Formica nera (Lasius spp.)"),
    Cimice_verde("Cimice Verde\u00a0(Palomena prasina)"),
    Cimice("Cimice (Nezara viridula)"),
    Tineola_Bisseliella("TARMA DEI TESSUTI (Tineola bisseliella)"),
    Tinea_Pellionella("TARMA DELLE PELLICCIE (Tinea pellionella)"),
    Attagenus_Unicolor("ATTAGENO (Attagenus unicolor)"),
    Anthrenus_Verbasci("COLEOTTERO DEI TAPPETI (Anthrenus verbasci)"),
    Psychodidae_Psycodaspp("Psycoda Spp (Psychodidae)"),
    Trogoderma_dei_cereali("Trogoderma dei cereali (Khapra beetle)"),
    Rospo_bufo("Rospo (Bufo)"),
    Ragno("Ragno (Araneus)"),
    Moscerini_B("Moscerini (Bradysia spp.)"),
    Moscerini_M("Moscerini ( Moscerini)"),
    Falene("Falene (Opodiphthera eucalypti)"),

    zanzara_tigre("Zanzara Tigre (Aedes albopictus)"),
    /**
     * This constant carries only the text "Uova", so the species it refers to is known from the
     * constant name alone.
     */
    zanzara_tigre_uova("Uova"),

    Blattoidei("Blattoidei"),
    Scolopendra("Scolopendra (Chilopodi)"),
    Scutigera("Scutigera (Chilopodi)"),
    Millepiedi("Millepiedi (Miriapodi)"),
    Scorpione("Scorpione (Euscorpius)"),
    Geco(",Geco (Phyllodactylidae)"),
    Lucertola("Lucertola (Lacertidae)"),
    Serpente("Serpente (Serpentes)"),
    Necrobia_rufipes("Necrobia rufipes (Copra beetle)"),
    Elateridi("Elateridi (Elateridae leach)"),
    Anobidi("Anobidi"),
    Mosca_Domestica("Mosca Domestica (Musca linnaeus)"),
    Mosca_Domestica_Inferiore("Mosca Domestica Inferiore (Fannia canicularis)"),
    Tafano("Tafano"),
    Occasionale("Occasionale"),

    Imenotteri("Imenotteri"),
    Cimici("Cimici"),

    zanzara_tigre_primo_stadio("Zanzara Tigre (Aedes Albopictus) I Stadio"),
    zanzara_tigre_secondo_stadio("Zanzara Tigre (Aedes Albopictus) II Stadio"),
    zanzara_tigre_terzo_stadio("Zanzara Tigre (Aedes Albopictus) III Stadio"),
    zanzara_tigre_quarto_stadio("Zanzara Tigre (Aedes Albopictus) IV Stadio"),
    zanzara_tigre_pupa("Zanzara Tigre (Aedes Albopictus) Pupa"),
    zanzara_uovo("Zanzara Uova (Ova Culicidae)"),
    zanzara_primo_stadio("Zanzara (Culicidae) I Stadio"),
    zanzara_secondo_stadio("Zanzara (Culicidae) II Stadio"),
    zanzara_terzo_stadio("Zanzara (Culicidae) III Stadio"),
    zanzara_quarto_stadio("Zanzara (Culicidae) IV Stadio"),
    zanzara_pupa("Zanzara (Culicidae) Pupa"),
    zanzara_di_risaia("Zanzara di Risaia (Ochlerotatus caspius)"),
    gabbiani("Gabbiani (Larinae Rafinesque)"),
    rincoti("Rincoti (Rhynchota)"),
    rincoti_omotteri("Rincoti Omotteri (Rhynchota Homoptera)"),
    rincoti_eterotteri("Rincoti Eterotteri (Rhynchota Heteroptera)"),
    volatili("Volatili"),
    arvicola("Arvicola (Arvicola)"),

    tignola_frutta_secca("Tignola frutta secca (Ephestia cautella)"),
    prostephanus_truncatus("Prostephanus truncatus (Prostefano)"),
    /**
     * Simulidi are split by stage into larva, nymph and adult constants.
     */
    simulide_larva("Simulidi (Simuliidae) larva"),
    simulide_ninfa("Simulidi (Simuliidae) ninfa"),
    simulide_adulto("Simulidi (Simuliidae) adulto"),

    /**
     * The lone semicolon ends the constant list so that fields and methods can follow.
     */
    ;


    /**
     * Descriptive text given at declaration, for example "Topo domestico (Mus musculus
     * domesticus)" for Mus_Musculus; getValue takes its result from ByronMobile.get instead.
     */
    private String value;

    /**
     * Calls ByronMobile.get with toString(), which for an enum without an override is the constant
     * name, for example "Rattus_Rattus". The result is not cached, so each call repeats the
     * lookup.
     */
    public String getValue() {
        return ByronMobile.get(this.toString());
    }

    /**
     * True only for Roditori, Rattus_Rattus, Rattus_Norvegicus and Mus_Musculus; any other
     * constant, arvicola included, returns false. The result is a boxed Boolean but is never null.
     */
    public Boolean isRoditori() {
        return this.equals(Roditori) || this.equals(Rattus_Rattus) || this.equals(Rattus_Norvegicus) || this.equals(Mus_Musculus);
    }

    ProblemaChiamata(String value) {
        this.value = value;
    }

    /**
     * Builds a fresh HashMap on every call by iterating values() in declaration order and keying
     * each constant by getValue(). If two constants yield the same label, the one declared later
     * overwrites the earlier one, so the map can hold fewer entries than there are constants. Each
     * call costs one ByronMobile.get per constant.
     */
    public static Map<String, ProblemaChiamata> fromValue() {
        Map<String, ProblemaChiamata> map = new HashMap<>();
        for (ProblemaChiamata chiamata : ProblemaChiamata.values()) {
            map.put(chiamata.getValue(), chiamata);
        }
        return map;
    }
}
