/*
 * Wraps one public list of strings that starts empty rather than null.
 */
package com.evrevio.sportify.Data;

import java.util.ArrayList;
import java.util.List;

public class BranchImage {
    public List<String> branchImages = new ArrayList<>();

    public BranchImage() {
    }
}
