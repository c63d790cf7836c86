/*
 * Keeps the remembered accounts in memory and mirrors them to AccountStore, which stores each
 * field by slot index plus a slot count. The singleton loads the stored slots on first access,
 * using SdkImpl's activity as context, so that activity must exist by then. Mutating methods
 * reorder or edit the list and then call saveAccounts, which rewrites the slots from zero along
 * with the count, keeping the most recent account at index 0.
 */
package app.eg.config;

import android.content.Context;

import impl.SdkImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SavedAccounts {

    public List<Account> accounts;

    private static SavedAccounts instance;

    public static SavedAccounts getInstance() {
        if (instance == null) {
            instance = new SavedAccounts();
            instance.loadAccounts();
        }
        return instance;
    }


    public static class Account {

        public String userId;

        public String newPassword;

        public String token;

        public String extra;

        /**
         * The token argument lands in token, which is saved and loaded through the old-password
         * slot, and type lands in extra.
         */
        public Account(String uid, String token, String newPassword, String type) {
            this.userId = uid;
            this.token = token;
            this.newPassword = newPassword;
            this.extra = type;
        }

        public Account() {
            userId = null;
            this.token = null;
            this.newPassword = null;
            this.extra = null;
        }
    }


    public static Context getContext() {
        return SdkImpl.getInstance().getActivity();
    }

    private void loadAccounts() {
        Context context = getContext();

        int count = AccountStore.getCursor(context);

        accounts = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            String uid = AccountStore.getAccount(context, i);
            String pwd = AccountStore.getOldPassword(context, i);
            String newPassword = AccountStore.getNewPassword(context, i);
            String type = AccountStore.getType(context, i);
            // Slots with a null or empty uid are skipped, so the list can be shorter than the
            // stored count.
            if (uid == null || uid.length() < 1) {
                continue;
            }
            Account acc = new Account(uid, pwd, newPassword, type);
            accounts.add(acc);
        }
    }



    public void saveAccounts() {

        Context context = getContext();



        // A null list wipes the store rather than writing an empty one.
        if (accounts == null) {
            AccountStore.clear(context);
            return;
        }



        // count is the next slot to write and advances only for saved entries, so slots stay
        // contiguous. For example, entries with uids a, empty and b go to slots 0 and 1, and the
        // cursor becomes 2. Stale slots past the new count are left alone but never loaded.
        int count = 0;

        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.get(i).userId == null || accounts.get(i).userId.length() < 1) {
                continue;
            }
            AccountStore.setAccount(context, count, accounts.get(i).userId);

            AccountStore.setOldPassword(context, count, accounts.get(i).token);

            AccountStore.saveNewPassword(context, count, accounts.get(i).newPassword);

            AccountStore.saveType(context,count,accounts.get(i).extra);

            count++;
        }

        AccountStore.setCursor(context, count);
    }


    public Account getFirstAccount() {
        // Returns null when the list is empty.
        if (accounts.size() <= 0) {
            return null;
        } else {
            return accounts.get(0);
        }
    }

    public void clearFirstAccount() {
        Account account = getFirstAccount();

        // Blanks both stored passwords of the first account but keeps its uid, then persists the
        // change.
        account.newPassword = "";
        account.token = "";

        saveAccounts();
    }



    public void moveToFront(int index) {

        // Index 0 and out-of-range indexes change nothing and skip the save; for example,
        // moveToFront(2) on [a, b, c] gives [c, a, b].
        if (index > 0 && index < accounts.size()) {

            Account account = accounts.get(index);

            accounts.remove(index);

            accounts.add(0, account);

            saveAccounts();
        }
    }

    public void addAccount(SavedAccounts.Account account) {

        try{
        // The loop below also removes any other entry with the same uid, so re-adding a uid moves
        // it to the front without leaving a duplicate.
        if ((accounts.size() > 0) && (accounts.get(0).userId != null && account.userId != null)
                && accounts.get(0).userId.contentEquals(account.userId)) {
            accounts.remove(0);
        }

        Iterator itr = accounts.iterator();
        while (itr.hasNext()) {
            Account acct = (Account) itr.next();
            if (acct != null && (acct.userId != null && acct.userId.contentEquals(account.userId))) {
                itr.remove();
            }
        }

        accounts.add(0, account);

        saveAccounts();}
        catch (NullPointerException e){
            // Any exception is printed and swallowed, so the caller gets no signal and the list
            // may already be changed but not saved.
            e.printStackTrace();} catch (Exception e) {
            e.printStackTrace();
        }
    }
}
