package app.keyboard;

/**
 * Listener który jest wywoływany gdy na klawiaturze naciśnięty zostanie klawisz
 */
public interface TextInputListener
{
    /**
     * Wywowywane gdy naciśnięty zostanie klawisz
     * @param inputText Aktualna wartość eventName klawiatury
     */
    void onTextEntered(String inputText);
}
