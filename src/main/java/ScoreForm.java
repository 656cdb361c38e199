/*
 * Shows a score submission and sends it as one HTTP GET. Send moves status from NOT_SENT or FAILED
 * to SENDING, shows statusItem and starts run on a new thread. run builds the query from
 * playerName, score and the NameForm's email and country, and raises progress to 30, 60 and 100 as
 * it connects, checks the answer and reads it. It ends in SENT or FAILED. Back clears the form,
 * withdraws Send and resets status, then returns to the menu with gameState 2.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

// The summary form of the score submission: Send sends the score to the score server in a thread of its own.
public final class ScoreForm extends Form implements CommandListener, Runnable {
    static final int NOT_SENT = 0, SENDING = 1, SENT = 2, FAILED = 3;
    final Thunderbird midlet;
    int score;
    String playerName;
    int status; // NOT_SENT, SENDING, SENT or FAILED
    int progress; // percent of the sending done
    final Command sendCommand = new Command("Send", Command.OK, 1);
    private final Command backCommand = new Command("Back", Command.BACK, 2);
    private final StringItem statusItem = new StringItem("Status: ", "");

    ScoreForm(Thunderbird midlet) {
        super("Submit score");
        this.midlet = midlet;
        addCommand(backCommand);
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == sendCommand) {
            // A send in progress or already done ignores Send, but after FAILED it can be tried
            // again.
            if (status != SENDING && status != SENT) {
                status = SENDING;
                progress = 0;
                statusItem.setText("sending");
                // statusItem is appended only when it is not already the last item, so a retry
                // after a failure does not show it twice.
                if (size() == 0 || get(size() - 1) != statusItem) {
                    append(statusItem);
                }
                new Thread(this).start();
            }
        } else {
            deleteAll();
            removeCommand(sendCommand);
            status = NOT_SENT;
            progress = 0;
            Thunderbird.gameState = 2;
            midlet.display.setCurrent(midlet.menuCanvas);
        }
    }

    public void run() {
        HttpConnection connection = null;
        InputStream stream = null;
        try {
            NameForm names = midlet.nameForm;
            connection = (HttpConnection) Connector.open(new StringBuffer("http://www.gamescores.example/backend/submitscore.asp?game=Thunderbird&name=").append(GameCanvas.urlEncode(playerName)).append("&email=").append(GameCanvas.urlEncode(names.email)).append("&country=").append(GameCanvas.urlEncode(names.country)).append("&score=").append(score).toString());
            progress = 30;
            int code = connection.getResponseCode();
            if (code != HttpConnection.HTTP_OK) {
                // A reply other than 200 goes to the catch, which shows for example "failed:
                // server answered 404".
                throw new Exception("server answered " + code);
            }
            progress = 60;
            stream = connection.openInputStream();
            StringBuffer answer = new StringBuffer();
            int read;
            // Each byte becomes one char, so the reply is shown byte by byte with no multi-byte
            // decoding.
            while ((read = stream.read()) != -1) {
                answer.append((char) read);
            }
            progress = 100;
            status = SENT;
            statusItem.setText(answer.toString());
        } catch (Exception exception) {
            status = FAILED;
            statusItem.setText(new StringBuffer("failed: ").append(exception.getMessage()).toString());
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }
}
