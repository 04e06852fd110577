class ListNameComparator extends SortableList
    {
        final private ItemList items; // pointer to the array

        //comparison function that we are overriding
        public int compareItems(int i, int j)
        {
            // Entries are cast to String, so the list must hold only strings; the order is the
            // natural String order, which is case-sensitive.
            return ((String)entries[i]).compareTo((String)entries[j]);
        }
        
        // ListNameComparator constructor
        ListNameComparator(ItemList the_hosts)
        {
        	items = the_hosts; // initialize the array pointer
        }
    }
