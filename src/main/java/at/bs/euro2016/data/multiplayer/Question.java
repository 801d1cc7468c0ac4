/*
 * One question with its correct answer id and the answers players gave, starting empty.
 */
package at.bs.euro2016.data.multiplayer;

import java.util.ArrayList;

public class Question {
    public int id;
    public int correctAnswerId;
    public ArrayList<Answer> answers;

    public Question() {
        this.answers = new ArrayList<Answer>();
    }


}
