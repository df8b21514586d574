package fr.zenvozo.rphone.raoull.client;

import com.sun.jna.Library;
import com.sun.jna.Pointer;

/**
 * Surface JNA de la bibliothèque Vosk : les noms de méthodes sont ceux des
 * fonctions C (JNA mappe par nom exact).
 */
public interface VoskNatif extends Library {

    /** Niveau de logs natif. */
    void vosk_set_log_level(int niveau);

    /**
     * JNA passes the array as a char pointer, so it must end with a zero byte.
     */
    Pointer vosk_model_new(byte[] chemin);

    void vosk_model_free(Pointer modele);

    Pointer vosk_recognizer_new(Pointer modele, float frequence);

    /**
     * The grammar JSON must end with a zero byte as well.
     */
    Pointer vosk_recognizer_new_grm(Pointer modele, float frequence, byte[] grammaireJson);

    /**
     * longueur is the number of bytes of octets to read.
     */
    int vosk_recognizer_accept_waveform(Pointer reconnaisseur, byte[] octets, int longueur);

    Pointer vosk_recognizer_partial_result(Pointer reconnaisseur);

    Pointer vosk_recognizer_final_result(Pointer reconnaisseur);

    Pointer vosk_recognizer_result(Pointer reconnaisseur);

    void vosk_recognizer_reset(Pointer reconnaisseur);

    void vosk_recognizer_free(Pointer reconnaisseur);
}
