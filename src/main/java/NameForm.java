/*
 * Collects a player name and email for the score submission and orders the shared top-score table.
 * OK copies both text fields into values, playerName and email and sets the shared gameState to
 * 99999, while any other command sets it to 13; both paths then show the menu canvas.
 * saveHighScores reorders the menu canvas's own score and name arrays in place, then has Records
 * write them out.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

// The name and email form of the score submission; it also sorts the top-score table.
public final class NameForm extends Form implements CommandListener {
    private final Thunderbird midlet;
    private final TextField nameField = new TextField("Name", "", 20, TextField.ANY);
    private final TextField emailField = new TextField("Email", "", 40, TextField.EMAILADDR);
    private final Command okCommand = new Command("OK", Command.OK, 1);
    private final Command backCommand = new Command("Back", Command.BACK, 2);
    /**
     * Index 0 holds the last name entered and index 1 the last email; they change only when OK is
     * chosen.
     */
    String[] values = new String[2];
    String playerName = "";
    String email = "";
    String country = "";

    NameForm(Thunderbird midlet) {
        super("Submit score");
        this.midlet = midlet;
        append(nameField);
        append(emailField);
        addCommand(okCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            values[0] = nameField.getString();
            values[1] = emailField.getString();
            playerName = values[0];
            email = values[1];
            Thunderbird.gameState = 99999;
        } else {
            Thunderbird.gameState = 13;
        }
        midlet.display.setCurrent(midlet.menuCanvas);
    }

    // Sorts the six entries best first, the new one in slot 5 ahead of the scores it ties, and saves the table.
    void saveHighScores() {
        int[] scores = midlet.menuCanvas.scores;
        String[] names = midlet.menuCanvas.playerNames;
        for (int slot = 1; slot < scores.length; slot++) {
            int score = scores[slot];
            String name = names[slot];
            int place = slot;
            // Strict < keeps an older entry ahead of an equal one, and only slot 5 also passes
            // equals. Example: 900,700,500,500,300 with 500 in slot 5 shifts 300 and both 500s,
            // stops at 700, and gives 900,700,500(new),500,500,300.
            while (place > 0 && (scores[place - 1] < score || slot == 5 && scores[place - 1] == score)) {
                scores[place] = scores[place - 1];
                names[place] = names[place - 1];
                place--;
            }
            scores[place] = score;
            names[place] = name;
        }
        midlet.records.save();
    }
}
