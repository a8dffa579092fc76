/*
 * Holds one player's game statistics, nearly all as strings, filled field by field through setters
 * and read back through stat selectors keyed by an integer code. getCountText, getStatText,
 * getDisplayStat, getValue and getShortStat each map a code to a field and return "" for codes
 * they do not handle. Several cases first replace a null, empty or "null" value with "0" and store
 * it back, so reading can change state. Percentage cases parse a count and totalWords or
 * totalMoves as doubles and divide them. reset restores most fields to their defaults between
 * games.
 */
package app.game2;

import com.mirenor.Mirenor.MainActivity;

import java.util.Vector;

public class GameStats
{
    public GameStats()
    {
    }

    /**
     * Changed only by setActive, setFinished and reset.
     */
    private boolean active = false,
            finished = false;
    private String token = null;

    /**
     * Score-like fields default to "0.00" and counts to "0"; reset writes the same values back.
     */
    public String  score = "0.00", averageScore = "0.00",
            rank = "0", totalWords = "0", wordsFound = "0", wordsNotFound = "0",
            bonusPoints = "0", highestScore = "0.00",lowestScore = "0.00",
            bestScore = "0",sessionCount="0",gamesWon="0",gamesLost = "0";

    public String timeLeft = "0";
    /**
     * The first record supplies the label for stat code 7 and the value for getValue code 23;
     * getEntries hands out this same vector.
     */
    public Vector<BingoRecord> entries = new Vector<>();
    /**
     * Defaults to 16 and is left unchanged by reset.
     */
    public int gridSize = 16;

    public String startTime = null, endTime = null;

    /**
     * A null argument is ignored, keeping the previous value.
     */
    public void setTimeLeft(String timeLeft)
    {
        if (timeLeft != null)
            this.timeLeft = timeLeft;
    }

    public void setBonusPoints(String bonusPoints)
    {
        this.bonusPoints = bonusPoints;
    }

    public void setGamesLost(String gamesLost)
    {
        this.gamesLost = gamesLost;
    }



    public String
            lastWord = null,
            totalTime = "0";

    public String
            longestWord = "0", wordsUsed = "0", maxMoves = "0", totalMoves = "0",
            successfulMoves = "0",
            failedMoves = "0",
            skippedMoves = "0",
            longestStreak = "0",
            currentStreak = "0",
            bestStreak = "0",
            wordsAnswered = "0",
            hint  = null,
            timeBonus = "0",
            penalty = "0",
            extraTime = "0",
            duration = "0.00",
            movesMade = "0";

    public String getBestScore()
    {
        return bestScore;
    }

    public Vector<BingoRecord> getEntries()
    {
        return entries;
    }


    /**
     * Codes 1 to 3 give sessionCount, gamesWon and gamesLost; any other code gives "". A null,
     * empty or "null" field is first set to "0" and then returned.
     */
    public String getCountText(int stat)
    {
        String statText = "";

        switch (stat)
        {
            case 1:
            {
                if (sessionCount == null || sessionCount.length() == 0 || sessionCount.equalsIgnoreCase("null")) sessionCount = "0";
                statText = sessionCount + "";
            }
            break;

            case 2:
            {
                if (gamesWon == null || gamesWon.length() == 0 || gamesWon.equalsIgnoreCase("null")) gamesWon = "0";
                statText = gamesWon + "";
            }
            break;

            case 3:
            {
                if (gamesLost == null || gamesLost.length() == 0 || gamesLost.equalsIgnoreCase("null")) gamesLost = "0";
                statText = gamesLost + "";
            }
            break;

        }
        return statText;
    }


    public String getToken()
    {
        return token;
    }

    public int getGridSize()
    {
        return gridSize;
    }

    /**
     * Codes 0 to 3 give totalWords, wordsFound, wordsNotFound and bonusPoints. Code 0 returns
     * totalWords without normalising it, so a null field comes back as the text "null".
     */
    public String getStatText(int stat)
    {
        String statText = "";

        switch (stat)
        {
            case 0:
            {
                statText = totalWords+"";
            }
            break;

            case 1:
            {
                if (wordsFound == null || wordsFound.length() == 0 || wordsFound.equalsIgnoreCase("null")) wordsFound = "0";
                statText = wordsFound + "";
            }
            break;

            case 2:
            {
                if (wordsNotFound == null || wordsNotFound.length() == 0 || wordsNotFound.equalsIgnoreCase("null")) wordsNotFound = "0";
                statText = wordsNotFound + "";
            }
            break;

            case 3:
            {
                if (bonusPoints == null || bonusPoints.length() == 0 || bonusPoints.equalsIgnoreCase("null")) bonusPoints = "0";
                statText = bonusPoints + "";
            }
            break;

        }
        return statText;
    }

    public String getLastWord() { return lastWord; }

    public String getStartTime() { return startTime; }

    public String getEndTime() { return endTime; }

    /**
     * Codes 0 to 10 give display text. Codes 3 to 5 add a rounded share of totalWords, codes 6 and
     * 7 show N/A when there is nothing recorded, and other codes give "".
     */
    public String getDisplayStat(int stat)
    {
        String statText = "";

        switch (stat)
        {
            case 0:
            {
                statText = score+"";
            }
            break;

            case 1:
            {
                statText = averageScore+"";
            }
            break;

            case 2:
            {
                statText = totalWords+"";
            }
            break;

            case 3:
            {
                if (wordsFound == null || wordsFound.length() == 0 || wordsFound.equalsIgnoreCase("null") || wordsFound.isEmpty())
                    wordsFound = "0";
                if (totalWords == null || totalWords.length() == 0 || totalWords.equalsIgnoreCase("null") || totalWords.isEmpty())
                    totalWords = "0";
                // Example: wordsFound "12" and totalWords "48" give 12 / 48 × 100 = 25.0, shown as
                // "12 (25%)". A value that is not numeric throws NumberFormatException out of this
                // method, since nothing here catches it.
                percentValue = Double.parseDouble(wordsFound) / Double.parseDouble(totalWords) * 100;
                statText = wordsFound + " (" + Math.round(percentValue) + "%)";
            }
            break;

            case 4:
            {
                if (wordsNotFound == null || wordsNotFound.length() == 0 || wordsNotFound.equalsIgnoreCase("null")) wordsNotFound = "0";
                if (totalWords == null || totalWords.length() == 0 || totalWords.equalsIgnoreCase("null")) totalWords = "0";
                // As in case 3, totalWords is normalised before it is parsed.
                percentValue = Double.parseDouble(wordsNotFound) / Double.parseDouble(totalWords) * 100;
                statText = wordsNotFound + " (" + Math.round(percentValue) + "%)";
            }
            break;

            case 5:
            {
                if (bonusPoints == null || bonusPoints.length() == 0 || bonusPoints.equalsIgnoreCase("null")) bonusPoints = "0";
                if (totalWords == null || totalWords.length() == 0 || totalWords.equalsIgnoreCase("null")) totalWords = "0";
                // Bonus points are also shown as a share of totalWords, so "3" of "60" gives "3
                // (5%)".
                percentValue = Double.parseDouble(bonusPoints) / Double.parseDouble(totalWords) * 100;
                statText = bonusPoints + " (" + Math.round(percentValue) + "%)";
            }
            break;

            case 6:
            {
                // A best score of "0" counts as none recorded and shows N/A; bestScore must be
                // non-null here.
                if (bestScore.equalsIgnoreCase("0"))
                {
                    statText += "N/A";
                } else
                    statText += bestScore + "";
            }
            break;

            case 7:
            {
                if (entries.size() > 0)
                {
                    // Uses the first record only; a label L with value 40 gives "L (40) ",
                    // including the trailing space.
                    statText = entries.get(0).getLabel() + " (" + entries.get(0).getValue() + ") ";
                } else
                {
                    statText += "N/A";
                }
            }
            break;

            case 8:
            {
                statText = highestScore + "";
            }
            break;

            case 9:
            {
                statText = lowestScore + "";
            }
            break;

            case 10: {
                statText = totalTime+"";
            }
            break;


        }
        return statText;
    }

    /**
     * Codes 0 to 28 return raw values. Unlike getDisplayStat, codes 3 to 5 return the bare count,
     * while codes 16 to 19 return only the rounded percentage.
     */
    public String getValue(int stat)
    {
        String statText = "";
        switch (stat)
        {
            case 0:
            {
                statText = score + "";
            }

            break;

            case 1:
            {
                statText = averageScore + "";
            }
            break;

            case 2:
            {
                if (totalWords == null || totalWords.length() == 0 || totalWords.equalsIgnoreCase("null") || totalWords.isEmpty()) totalWords = "0";

                statText = totalWords + "";
            }
            break;

            case 3:
            {
                if (wordsFound == null || wordsFound.length() == 0 || wordsFound.equalsIgnoreCase("null")) wordsFound = "0";
                if (totalWords == null || totalWords.length() == 0 || totalWords.equalsIgnoreCase("null")) totalWords = "0";
                // The percentage goes into the percentValue field but not into the returned text.
                percentValue = Double.parseDouble(wordsFound) / Double.parseDouble(totalWords) * 100;
                statText = wordsFound + "";
            }
            break;

            case 4:
            {
                if (wordsNotFound == null || wordsNotFound.length() == 0 || wordsNotFound.equalsIgnoreCase("null")) wordsNotFound = "0";
                if (totalWords == null || totalWords.length() == 0 || totalWords.equalsIgnoreCase("null")) totalWords = "0";
                percentValue = Double.parseDouble(wordsNotFound) / Double.parseDouble(totalWords) * 100;
                statText = wordsNotFound + "";
            }
            break;

            case 5:
            {
                if (bonusPoints == null || bonusPoints.length() == 0 || bonusPoints.equalsIgnoreCase("null")) bonusPoints = "0";
                if (totalWords == null || totalWords.length() == 0 || totalWords.equalsIgnoreCase("null")) totalWords = "0";
                percentValue = Double.parseDouble(bonusPoints) / Double.parseDouble(totalWords) * 100;
                statText = bonusPoints + "";
            }
            break;

            case 6:
            {
                if (bestScore.equalsIgnoreCase("0"))
                {
                    statText += "N/A";
                } else
                    statText += bestScore + "";
            }
            break;

            case 7:
            {
                if (entries.size() > 0)
                {
                    statText += entries.get(0).getLabel();
                } else
                    statText += "N/A";
            }
            break;

            case 8:
            {
                statText = highestScore + "";
            }
            break;

            case 9:
            {
                statText = lowestScore + "";
            }
            break;

            case 10: {
                statText = totalTime+"";
            }
            break;

            case 11: {
                try
                {
                    // Fractional seconds are truncated, so "3725.9" becomes 3725.
                    int iDuration = (int) Float.parseFloat(duration);
                    // Values up to 59, including negatives, return the original string with "s"
                    // appended, so "42.50" becomes "42.50s".
                    if (iDuration <= 59)
                    {
                        statText = duration + "s";
                    } else if (iDuration >= 60 && iDuration <= 3599)
                    {
                        int sec = iDuration % 60;
                        int min = (iDuration / 60) % 60;
                        statText = min + "m " + sec + "s";
                    } else
                    {
                        // Example: 3725 gives sec = 3725 % 60 = 5, min = 62 % 60 = 2 and hr = 62 /
                        // 60 = 1, so "1h 2m 5s".
                        int sec = iDuration % 60;
                        int min = (iDuration / 60) % 60;
                        int hr = (iDuration / 60) / 60;
                        statText = hr + "h " + min + "m " + sec + "s";
                    }
                }
                catch ( Exception ex)
                {
                    // A duration that cannot be parsed is logged, and the method returns "".
                    MainActivity.logException(ex);
                }
            }
            break;

            case 12: {
                statText = longestWord+"";
            }
            break;

            case 13: {
                statText = wordsUsed+"";
            }
            break;

            case 14: {
                statText = maxMoves+"";
            }
            break;

            case 15: {
                statText = totalMoves+"";
            }
            break;

            case 16: {
                if (successfulMoves == null || successfulMoves.length() == 0 || successfulMoves.equalsIgnoreCase("null")) successfulMoves = "0";
                if (totalMoves == null || totalMoves.length() == 0 || totalMoves.equalsIgnoreCase("null")) totalMoves = "0";
                // Percentage of totalMoves, rounded: 7 of 20 gives "35". totalMoves is normalised
                // first.
                statText = Math.round(Double.parseDouble(successfulMoves) / Double.parseDouble(totalMoves) * 100) + "";
            }
            break;

            case 17: {
                // Same rule as code 16 but for failedMoves; codes 18 and 19 apply it to
                // skippedMoves and longestStreak.
                if (failedMoves == null || failedMoves.length() == 0 || failedMoves.equalsIgnoreCase("null")) failedMoves = "0";
                if (totalMoves == null || totalMoves.length() == 0 || totalMoves.equalsIgnoreCase("null")) totalMoves = "0";
                statText = Math.round(Double.parseDouble(failedMoves) / Double.parseDouble(totalMoves) * 100) + "";
            }
            break;

            case 18: {
                if (skippedMoves == null || skippedMoves.length() == 0 || skippedMoves.equalsIgnoreCase("null")) skippedMoves = "0";
                if (totalMoves == null || totalMoves.length() == 0 || totalMoves.equalsIgnoreCase("null")) totalMoves = "0";
                statText = Math.round(Double.parseDouble(skippedMoves) / Double.parseDouble(totalMoves) * 100) + "";
            }
            break;

            case 19: {
                if (longestStreak == null || longestStreak.length() == 0 || longestStreak.equalsIgnoreCase("null")) longestStreak = "0";
                if (totalMoves == null || totalMoves.length() == 0 || totalMoves.equalsIgnoreCase("null")) totalMoves = "0";
                statText = Math.round(Double.parseDouble(longestStreak) / Double.parseDouble(totalMoves) * 100) + "";
            }
            break;

            case 20: {
                statText = currentStreak+"";
            }
            break;

            case 21: {
                statText = bestStreak+"";
            }
            break;

            case 22: {
                statText = wordsAnswered+"";
            }
            break;

            case 23: {
                if (entries.size() > 0)
                {
                    // Value of the first record only; getValue code 7 returns its label instead.
                    statText = entries.get(0).getValue()+"";
                } else
                    statText += "N/A";
            }
            break;

            case 24: {
                // N/A is stored back in hint, so later calls see it as well.
                if (hint == null || hint.length() == 0 || hint.equalsIgnoreCase("null"))
                {
                    hint = "N/A";
                }
                statText = hint+"";
            }
            break;

            case 25: {
                statText = timeBonus+"";
            }
            break;

            case 26: {
                if (penalty == null || penalty.length() == 0 || penalty.equalsIgnoreCase("null")) penalty = "0";
                statText = penalty+"";
            }
            break;

            case 27: {
                statText = extraTime+"";
            }
            break;

            case 28: {
                statText = movesMade+"";
            }
            break;

        }
        return statText;
    }

    /**
     * Codes 0 to 6 return plain field values with no percentages; code 6 is the time left.
     */
    public String getShortStat(int stat)
    {
        String statText = "";

        switch (stat)
        {
            case 0:
            {
                statText = score+"";
            }
            break;

            case 1: {
                statText = averageScore+"";
            }
            break;

            case 2: {
                statText = totalWords+"";
            }
            break;

            case 3: {
                if (wordsFound == null || wordsFound.length() == 0 || wordsFound.equalsIgnoreCase("null")) wordsFound = "0";
                statText = wordsFound+"";
            }
            break;

            case 4: {
                if (wordsNotFound == null || wordsNotFound.length() == 0 || wordsNotFound.equalsIgnoreCase("null")) wordsNotFound = "0";
                statText = wordsNotFound+"";
            }
            break;

            case 5: {
                if (bonusPoints == null || bonusPoints.length() == 0 || bonusPoints.equalsIgnoreCase("null")) bonusPoints = "0";
                statText = bonusPoints+"";
            }
            break;
            case 6: {
                if (timeLeft == null || timeLeft.length() == 0 || timeLeft.equalsIgnoreCase("null")) timeLeft = "0";
                statText += timeLeft+"";
            }
            break;

        }
        return statText;
    }

    public boolean isActive()
    {
        return active;
    }

    /**
     * True only after both setStartTime and setEndTime have stored non-null values and before
     * reset clears them.
     */
    public boolean hasTimes()
    {
        return startTime != null && endTime != null;
    }

    public boolean isFinished()
    {
        return finished;
    }


    /**
     * timeLeft, totalTime, duration, gridSize and percentValue are not reset and keep their values
     * from the previous game.
     */
    public void reset()
    {
        active = false;
        token = null;
        score = "0.00";
        averageScore = "0.00";
        rank = "0";
        totalWords = "0";
        wordsFound = "0";
        wordsNotFound = "0";
        bonusPoints = "0";
        sessionCount = "0";
        gamesWon = "0";
        gamesLost = "0";
        highestScore = "0.00";
        lowestScore = "0.00";
        bestScore = "0";
        startTime = null;
        endTime = null;
        finished = false;
        if (entries.size() > 0)
            entries.removeAllElements();
        lastWord = null;


        // Set to null rather than its initial "0", so getValue code 12 returns "null" until
        // setMostBingosInGame stores a value.
        longestWord = null;
        maxMoves = "0";
        totalMoves = "0";
        successfulMoves = "0";
        failedMoves = "0";
        skippedMoves = "0";
        longestStreak = "0";
        currentStreak = "0";
        bestStreak = "0";
        wordsAnswered = "0";
        hint = null;
        timeBonus = "0";
        penalty = "0";
        extraTime = "0";
        wordsUsed = "0";
        movesMade = "0";
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    public void setGridSize(int gridSize)
    {
        this.gridSize = gridSize;
    }

    public void setTotalWords(String totalWords)
    {
        this.totalWords = totalWords;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public void setStartTime(String startTime)
    {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime)
    {
        this.endTime = endTime;
    }

    public void setRank(String rank)
    {
        this.rank = rank;
    }

    /**
     * Writes wordsAnswered, which getValue code 22 returns.
     */
    public void setMoves100Plus(String wordsAnswered)
    {
        this.wordsAnswered = wordsAnswered;
    }

    public void setFinished(boolean finished)
    {
        this.finished = finished;
    }

    public void setLastWord(String lastWord)
    {
        this.lastWord = lastWord;
    }

    public void setHighestScore(String highestScore)
    {
        // Null or empty input is ignored, keeping the previous value. The most-bingos and
        // lowest-score setters follow the same rule.
        if (highestScore != null && highestScore.length() > 0) this.highestScore = highestScore;
    }

    /**
     * Writes longestWord, which getValue code 12 returns.
     */
    public void setMostBingosInGame(String longestWord)
    {
        if (longestWord != null && longestWord.length() > 0) this.longestWord = longestWord;
    }

    public void setLowestScore(String lowestScore)
    {
        if (lowestScore != null && lowestScore.length() > 0) this.lowestScore = lowestScore;
    }

    /**
     * Writes movesMade, which getValue code 28 returns; a null argument is ignored.
     */
    public void setJoiningTime(String movesMade)
    {
        if (movesMade != null) this.movesMade = movesMade;
    }

    /**
     * Writes skippedMoves, which getValue code 18 gives as a share of totalMoves.
     */
    public void setUniqueWordsPlayed(String skippedMoves)
    {
        this.skippedMoves = skippedMoves;
    }

    /**
     * Writes sessionCount, which getCountText code 1 returns.
     */
    public void setSessionCount(String sessionCount) { this.sessionCount = sessionCount;
    }


    /**
     * Writes failedMoves, which getValue code 17 gives as a share of totalMoves.
     */
    public void setThreeLetterWords(String failedMoves) { this.failedMoves = failedMoves;
    }


    /**
     * Writes maxMoves, which getValue code 14 returns; a null argument is ignored.
     */
    public void setHighScore(String maxMoves)
    {
        if (maxMoves != null)
            this.maxMoves = maxMoves;
    }

    public void setTotalTime(String totalTime)
    {
        this.totalTime = totalTime;
    }
    /**
     * Writes duration, which getValue code 11 formats as hours, minutes and seconds; a null or
     * empty argument is ignored.
     */
    public void setAvgMoveTime(String duration)
    {
        if (duration != null && duration.length() > 0)
            this.duration = duration;
    }

    /**
     * Writes hint, which getValue code 24 returns; null is ignored, but an empty string is stored
     * and later shown as N/A.
     */
    public void setLongestWord(String hint)
    {
        if (hint != null)
            this.hint = hint;
    }

    /**
     * Writes timeBonus, which getValue code 25 returns; a null argument is ignored.
     */
    public void setLongestWordScore(String timeBonus)
    {
        if (timeBonus != null)
            this.timeBonus = timeBonus;
    }

    public void setExtraTime(String extraTime)
    {
        if (extraTime != null)
            this.extraTime = extraTime;
    }

    /**
     * Writes penalty, which getValue code 26 returns; a null argument is ignored.
     */
    public void setAborted(String penalty)
    {
        if (penalty != null)
            this.penalty = penalty;
    }

    /**
     * totalMoves is the denominator for getValue codes 16 to 19; a null argument is ignored.
     */
    public void setTotalMoves(String totalMoves)
    {
        if (totalMoves != null)
            this.totalMoves = totalMoves;
    }

    /**
     * Writes currentStreak, which getValue code 20 returns.
     */
    public void setMoves30Plus(String currentStreak)
    {
        this.currentStreak = currentStreak;
    }

    /**
     * Writes bestStreak, which getValue code 21 returns.
     */
    public void setMoves50Plus(String bestStreak) { this.bestStreak = bestStreak; }

    public void setWordsFound(String wordsFound) { this.wordsFound = wordsFound; }

    public void setWordsNotFound(String wordsNotFound) { this.wordsNotFound = wordsNotFound; }

    public void setAverageScore(String averageScore) { this.averageScore = averageScore; }

    public void setScore(String score) { this.score = score; }

    /**
     * Writes longestStreak, which getValue code 19 gives as a share of totalMoves.
     */
    public void setJqxzWords(String longestStreak)
    {
        this.longestStreak = longestStreak;
    }

    /**
     * Writes successfulMoves, which getValue code 16 gives as a share of totalMoves.
     */
    public void setTwoLetterWords(String successfulMoves) { this.successfulMoves = successfulMoves; }

    public void setGamesWon(String gamesWon)
    {
        this.gamesWon = gamesWon;
    }

    /**
     * Holds the percentage from the most recent getDisplayStat or getValue call for codes 3 to 5.
     */
    Double percentValue = 0.0;

    /**
     * Writes wordsUsed, which getValue code 13 returns.
     */
    public void setBestStreak(String wordsUsed) { this.wordsUsed = wordsUsed; }

    /**
     * An empty string keeps the previous value; a null argument throws NullPointerException from
     * equalsIgnoreCase.
     */
    public void setBestScore(String bestScore)
    {
        if (!bestScore.equalsIgnoreCase(""))
        this.bestScore = bestScore;
    }


}
